// Working replacement, written from the app's calls, of EpMedia's OnEditorListener: the outcome of an edit.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
