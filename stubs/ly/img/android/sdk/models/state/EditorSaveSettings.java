// Stand-in for the photo editor library's save settings (the editor is not part of this project).
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.Settings;

public class EditorSaveSettings extends Settings {
    /**
     * This stub's enum has only one policy, so the other save policies the library offers cannot
     * be chosen here.
     */
    public enum SavePolicy {
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT
    }

    private String exportDir;
    private String exportPrefix;
    private SavePolicy savePolicy;

    public EditorSaveSettings setExportDir(String exportDir) {
        this.exportDir = exportDir;
        return this;
    }

    public EditorSaveSettings setExportPrefix(String exportPrefix) {
        this.exportPrefix = exportPrefix;
        return this;
    }

    public EditorSaveSettings setSavePolicy(SavePolicy savePolicy) {
        this.savePolicy = savePolicy;
        return this;
    }

    public String getExportDir() {
        return exportDir;
    }

    public String getExportPrefix() {
        return exportPrefix;
    }

    public SavePolicy getSavePolicy() {
        return savePolicy;
    }
}
