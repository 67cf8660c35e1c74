// Stand-in for appcompat-v7's ActionBar: the calls the video player (cn.jzvd) makes on it.
package android.support.v7.app;

public abstract class ActionBar {

    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public abstract void show();

    public abstract void hide();
}
