/*
 * Rewrites an edited text so it follows the mask each time the text changes.
 */
package com.valnerix.utils;

import android.text.Editable;
import android.text.TextWatcher;

// '#' in the mask takes one typed char; other mask chars are inserted between them
public class PhoneMaskWatcher implements TextWatcher {
    private final String mask;
    private boolean editing;

    public PhoneMaskWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below fires this callback again, and the flag stops that re-entry.
        if (editing) return;
        // Keeps only characters that are not literal mask characters, so reformatting already
        // masked text does not double the separators.
        StringBuilder typed = new StringBuilder();
        for (char c : s.toString().toCharArray())
            if (mask.replace("#", "").indexOf(c) < 0) typed.append(c);
        StringBuilder out = new StringBuilder();
        int t = 0;
        // Stops when the typed characters run out, so no trailing literals are added: mask "(###)
        // ###" with "1234" gives "(123) 4". Typed characters beyond the mask are dropped.
        for (int i = 0; i < mask.length() && t < typed.length(); i++)
            out.append(mask.charAt(i) == '#' ? typed.charAt(t++) : mask.charAt(i));
        // Editing only on a difference avoids rewriting text that already fits the mask.
        if (!out.toString().equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), out);
            editing = false;
        }
    }
}
