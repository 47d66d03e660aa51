/*
 * Immutable holder of a VOD id, an end value and an order id, all set once in the constructor and
 * only read through getters.
 */
package kz.fenvovan.otautv.Model;

public class VodTicket {

    private int vodId;
    private long endVal;
    private int orderId;

    public VodTicket(int vodId, long endVal, int orderId) {
        this.vodId = vodId;
        this.endVal = endVal;
        this.orderId = orderId;
    }

    public int getVodId() {
        return vodId;
    }

    public long getEndVal() {
        return endVal;
    }

    public int getOrderId() {
        return orderId;
    }
}
