/*
 * ArrayList whose get wraps any int index into range modulo the size, so indexing can run past
 * either end.
 */
package kz.fenvovan.otautv.Model;

import java.util.ArrayList;

public class CircularArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 3881028669928797970L;

    @Override
    public E get(int index) {
        E element = null;
        int arraySize = super.size();
        // With size 5, index 7 gives 2, index -2 gives (5 - 2) % 5 = 3, and index -5 gives 0. On
        // an empty list any index throws ArithmeticException.
        if (index > arraySize-1) {
            element = super.get((index) % arraySize);
        } else if (index < 0) {
            element = super.get((arraySize - ((-index) % arraySize)) % arraySize);
        } else {
            element = super.get(index);
        }

        return element;
    }

    public CircularArrayList() {
        super();

    }

    public ArrayList<E> CircularToRegular(CircularArrayList<E> circList) {
        return circList;
    }
}
