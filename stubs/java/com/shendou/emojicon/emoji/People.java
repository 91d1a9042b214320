// Stand-in for the emojicon library's "people" emoji set: the Unicode Emoticons block,
// U+1F600 to U+1F64F (faces, cat faces and gestures).
package com.shendou.emojicon.emoji;

public class People {

    public static final Emojicon[] DATA = new Emojicon[0x1F64F - 0x1F600 + 1];

    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = Emojicon.fromCodePoint(0x1F600 + i);
        }
    }
}
