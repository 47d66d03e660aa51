package kz.fenvovan.otautv.Networking.Helpers;

/**
 * Runnable that carries a value: the producer sets the result before posting, run() reads it.
 */
public abstract class ValuedRunnable<T> implements Runnable {

    private T result;

    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
