/*
 * One callback receiving the int position of the chosen option.
 */
package com.dalrador.androidnative.interfaces;

public interface RadioGroupListener {
    void onChoiceSelected(int pos);
}
