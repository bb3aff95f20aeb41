/*
 * Holds process-wide game settings read once from the application's manifest meta-data: game id,
 * name, package, corp key and orientation. init must be called with the Application before
 * getInstance is used; until then, or if the package lookup fails, getInstance returns null. The
 * four constructor fields are final, and createEnv sets orientation right after construction.
 */
package com.sybedor.game;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Enviroment {

    private static Enviroment mEnviroment;

    private static Enviroment createEnv(Application application) {

        try {
            ApplicationInfo ai = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);

            // A missing GAME_GID reads as 0 and missing string keys read as null; with no
            // meta-data block at all, ai.metaData is null and this line throws a
            // NullPointerException that the catch does not handle.
            int mGameGId = ai.metaData.getInt("GAME_GID");
            String mGameName = ai.metaData.getString("GAME_NAME");
            String mGamePkgName = ai.metaData.getString("GAME_PKG_NAME");
            String mCorpKey = ai.metaData.getString("CORPKEY");

            Enviroment result = new Enviroment(mGameGId, mGameName, mGamePkgName, mCorpKey);

            // Orientation defaults to 0, which EmptyStartGameActivity treats as landscape.
            result.mGameOrientation = ai.metaData.getInt("GAME_ORIENTATION", 0);

            return result;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取环境变量实例
     *
     * @return 返回环境对象
     */
    public static Enviroment getInstance() {
        return mEnviroment;
    }

    /**
     * Calling init again replaces the instance with a freshly read one.
     */
    public static void init(Application application) {
        mEnviroment = createEnv(application);
    }


    private final int mGameGId;
    private final String mGamePkgName;
    private final String mGameName;
    private final String mCorpKey;

    private Enviroment(int mGameGId, String mGameName, String mGamePkgName, String mCorpKey) {
        this.mGameGId = mGameGId;
        this.mGamePkgName = mGamePkgName;
        this.mGameName = mGameName;
        this.mCorpKey = mCorpKey;
    }

    public int getmGameGId() {
        return mGameGId;
    }

    public String getmGamePkgName() {
        return mGamePkgName;
    }

    public String getmGameName() {
        return mGameName;
    }

    public String getmCorpKey() {
        return mCorpKey;
    }

    private int mGameOrientation;

    public int getGameOrientation() {
        return mGameOrientation;
    }

}
