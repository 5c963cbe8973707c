/*
 * Callback that hands a chosen item to a listener as an untyped Object.
 */
package Interfaces;

public interface ItemSelected {
    void onItemSelected(Object obj);
}
