package com.welmerex.lxy.elder.module;

import cn.taldeno.core.util.store.SharedPreferencesDTO;

/**
 * One entry of a stored keyword history (the search history). Two entries are the same when they
 * hold the same keyword, so a repeated search is stored once.
 */
public class KeyItemArray extends SharedPreferencesDTO<KeyItemArray> {

    private static final long serialVersionUID = 3360227464711530571L;

    private String array;

    public KeyItemArray() {
    }

    public KeyItemArray(String keyword) {
        this.array = keyword;
    }

    /**
     * The keyword.
     */
    public String getArray() {
        return array;
    }

    /**
     * The entry's identity, which is its keyword.
     */
    public Object getId() {
        return array;
    }

    @Override
    public boolean isSame(KeyItemArray data) {
        return data != null && (array == null ? data.getArray() == null : array.equals(data.getArray()));
    }
}
