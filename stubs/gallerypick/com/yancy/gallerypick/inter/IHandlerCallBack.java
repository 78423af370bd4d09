// Stand-in for the GalleryPick library (not served here): only what this app calls.
package com.yancy.gallerypick.inter;

import java.util.List;

/**
 * onStart when the picker opens; then onSuccess with the chosen files' paths, onCancel, or
 * onError when no picture could be had; onFinish last in every case.
 */
public interface IHandlerCallBack {
    void onStart();

    void onSuccess(List<String> photoList);

    void onCancel();

    void onFinish();

    void onError();
}
