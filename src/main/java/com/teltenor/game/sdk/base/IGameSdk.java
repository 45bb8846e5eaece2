package com.teltenor.game.sdk.base;

/**
 * The calls the game makes into a channel's SDK, and the activity lifecycle it forwards.
 */
public interface IGameSdk {

    int getSdkType();

    void initSdk(String info);

    void login(String info);

    void logout();

    void pay(String info);

    void enterUI(String info);

    void exitSdk();

    String getExtraValue(int valueType);

    void onResume();

    void onPause();

    void onDestroy();
}
