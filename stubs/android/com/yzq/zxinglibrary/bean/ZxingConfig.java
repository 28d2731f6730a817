/* Stand-in for the com.yzq.zxinglibrary library (not served here): the scanner settings the app
 * passes to CaptureActivity under the extra "zxingConfig". */
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean showbottomLayout = true;
    private boolean playBeep = true;
    private boolean shake = true;
    private boolean showAlbum = true;
    private boolean showFlashLight = true;

    /** Whether the bottom bar (album and flash-light buttons) is shown. */
    public void setShowbottomLayout(boolean showbottomLayout) {
        this.showbottomLayout = showbottomLayout;
    }

    public boolean isShowbottomLayout() {
        return showbottomLayout;
    }

    /** Whether a beep sounds when a code is read. */
    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isPlayBeep() {
        return playBeep;
    }

    /** Whether the phone vibrates when a code is read. */
    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isShake() {
        return shake;
    }

    /** Whether reading a code from a picture in the album is offered. */
    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public boolean isShowAlbum() {
        return showAlbum;
    }

    /** Whether a flash-light switch is shown (the stand-in has no camera, so none is). */
    public void setShowFlashLight(boolean showFlashLight) {
        this.showFlashLight = showFlashLight;
    }

    public boolean isShowFlashLight() {
        return showFlashLight;
    }
}
