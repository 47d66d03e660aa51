package kz.fenvovan.otautv;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kz.fenvovan.otautv.Model.Cover.CoverStorage;

public class StartTest extends AppTest {

	@Test
	public void startReachesHomeWithTheServersChannelsAndVods() throws Exception {
		MainActivity home = startApp();
		CoverStorage storage = OtauTV.getContext().getStorage();
		assertTrue(storage.getChannels().size() > 0);
		assertTrue(home.findViewById(R.id.channel_pager) != null);
	}
}
