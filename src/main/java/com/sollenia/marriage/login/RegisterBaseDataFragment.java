package com.sollenia.marriage.login;

import android.os.Bundle;

import com.solsabex.framework.bean.KeyValuePair;
import com.sollenia.marriage.main.UIFragment;

import java.util.ArrayList;
import java.util.List;

public class RegisterBaseDataFragment extends UIFragment {

    /**
     * Holds at most one entry per key when filled only through addPair.
     */
    private List<KeyValuePair> pairs = new ArrayList<>();

    /**
     * A null pair is ignored. An entry with the new pair's key takes the new pair's value
     * and no entry is added. Otherwise the pair is appended.
     */
    public void addPair(KeyValuePair pair) {
        if (pair != null) {
            if (pairs.size() > 0) {
                boolean found = false;
                for (int i = 0; i < pairs.size(); i++) {
                    KeyValuePair pair1 = pairs.get(i);
                    if (pair1.getKey().equals(pair.getKey())) {
                        pair1.setValue(pair.getValue());
                        found = true;
                    }
                }
                if (!found) {
                    pairs.add(pair);
                }
            } else {
                pairs.add(pair);
            }
        }

    }

    public boolean hasPairs() {
        return !(pairs.size() == 0);
    }

    public void clearPairs() {
        pairs.clear();
    }

    /**
     * Returns the field itself, so changes made by callers affect this list.
     */
    public List<KeyValuePair> getPairs() {
        return pairs;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
    }
}
