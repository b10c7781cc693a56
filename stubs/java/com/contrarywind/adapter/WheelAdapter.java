// Stand-in for the WheelView of Android-PickerView (com.contrarywind), written from this project's calls.
// The items a wheel shows, by index.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}
