/*
 * Extends CEBaseAdapter with no row binding of its own; getData returns null.
 */
package com.ralretia.cc.adapters;

import com.ralretia.cc.bases.CEBaseAdapter;

import java.util.List;

public class DictionaryAdapter extends CEBaseAdapter{
    @Override
    public List<?> getData() {
        return null;
    }
}
