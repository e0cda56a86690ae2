/*
 * Contract for anything that supplies a count and a string for each index.
 */
package app.adapter;

public interface ItemSource {
    int getCount();

    String getItem(int i);
}
