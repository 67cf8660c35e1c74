// Stand-in for appcompat-v7's ContextThemeWrapper, which the video player (cn.jzvd) unwraps
// when it looks for the activity.
package android.support.v7.view;

public class ContextThemeWrapper extends android.content.ContextWrapper {

    public ContextThemeWrapper(android.content.Context base) {
        super(base);
    }
}
