package kz.fenvovan.otautv;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/** Keeps the stand-in servers and android-all's old org.apache.http classes out of the sandbox, so httpclient 4.5 is used. */
public class ApacheHttpAndroidConfigurer extends AndroidConfigurer {
	public ApacheHttpAndroidConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		builder.doNotAcquirePackage("org.apache.http.");
		// one set of stand-in servers for the whole run, outside the sandboxes
		builder.doNotAcquirePackage("stubs.server.");
	}
}
