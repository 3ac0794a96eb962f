/*
 * Callback with one no-argument method that signals initialization has finished. It extends
 * Serializable, so implementations can be serialized.
 */
package com.melvonex.game.android.model;

import java.io.Serializable;

public interface InitListener extends Serializable{
    void onComplete();
}
