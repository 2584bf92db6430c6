/*
 * Holds one index letter, its display text and the list position where its section starts, printed
 * as text:position.
 */
package com.melnolin.framework.ui.pinyin;

public class LetterItem {

    public LetterItem(String text, int position) {
        this.text = text;
        this.position = position;
    }

    public String text;
    public int    position;

    @Override
    public String toString() {
        return text + ":" + position;
    }
}
