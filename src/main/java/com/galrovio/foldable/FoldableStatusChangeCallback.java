/*
 * Receives each new FoldableLayoutInfo that FoldableHelper builds after a fold change.
 */
package com.galrovio.foldable;

public interface FoldableStatusChangeCallback {
    public void onChange(FoldableHelper.FoldableLayoutInfo info) ;
}
