package com.pelritec.game.interf;

public interface SGExitCallbackInf {
    /**
     * The SDK shows no exit dialog of its own, so the game decides how to leave.
     */
    void onNo3rdExiterProvide();

    void onExit();
}
