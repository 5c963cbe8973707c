/*
 * Success and failure callbacks, each given an untyped result object.
 */
package Interfaces;

public interface onResult {
    void onSeccuss(Object obj);
    void onFail(Object obj);
}
