/*
 * A job whose run result Utask hands on to finished.
 */
package Interfaces;

public interface URunnable {
    Object run(Object o);
    void finished(Object o);
}
