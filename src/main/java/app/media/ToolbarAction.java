/*
 * Describes one contextual toolbar entry by its id, icon and label resource ids, with enabled and
 * visible flags that start true and can be changed later.
 */
package app.media;

public final class ToolbarAction {
    public final int id;
    public final int imageId;
    public final int textId;
    public boolean enabled;
    public boolean visible;

    public ToolbarAction(int id, int imageId, int textId) {
        this.id = id;
        this.imageId = imageId;
        this.textId = textId;
        enabled = true;
        visible = true;
    }

    @Override
    public final String toString() {
        // The text uses the label MyAction, so logs show that name rather than ToolbarAction.
        return "MyAction(id=" + id + ", imageId=" + imageId + ", textId=" + textId + ", enabled=" + enabled + ", visible=" + visible + ')';
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ToolbarAction)) return false;
        ToolbarAction action = (ToolbarAction) other;
        if (this.id != action.id) return false;
        if (this.imageId != action.imageId) return false;
        if (this.textId != action.textId) return false;
        if (this.enabled != action.enabled) return false;
        return this.visible == action.visible;
    }

    @Override
    public final int hashCode() {
        int result;
        result = id;
        result = result * 31 + imageId;
        // Each field is folded in as result*31 plus the field, with booleans counted as 1 or 0.
        // For example, id 1, imageId 2, textId 3 and both flags true give 33, then 1026, then
        // 31807 here, and 986018 as the final hash.
        result = 31 * (result * 31 + textId) + (enabled ? 1 : 0);
        return result * 31 + (visible ? 1 : 0);
    }
}
