/*
 * Builds one headless libGDX application that all tests share and swaps in recorders for its audio
 * and its logger. start empties both recordings on every call, but it builds the backend only on
 * the first call. Each audio factory call returns a proxy for that sound or track, and the proxy
 * adds "path.method" to calls whenever it is used. Each log call adds "tag message" to log. Tests
 * then compare these lists with the calls they expect.
 */
package ixbevik.lib;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts libGDX's headless backend once for the tests, without its render loop. Its audio records
 * each call on a sound or track as "path.method", and its logger records "tag message".
 */
public class Headless
{
    public static final List<String> calls = new ArrayList<String>();
    public static final List<String> log = new ArrayList<String>();
    static HeadlessApplication app;
    
    public static void start()
    {
        calls.clear();
        log.clear();
        // The backend stays alive between tests; building a second one would replace Gdx.app
        // again.
        if(app!=null) return;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A negative rate gives the backend no render loop, so tests call render themselves and
        // control every frame.
        config.updatesPerSecond = -1;
        // Every Audio method is answered with a recorder for its return type, named by the path of
        // the FileHandle passed as its first argument.
        final Audio recorder = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[]{Audio.class},
            (proxy, method, args) -> record(method.getReturnType(), ((FileHandle) args[0]).path()));
        app = new HeadlessApplication(new ApplicationAdapter(){}, config)
        {
            @Override
            public Audio getAudio()
            {
                return recorder;
            }
        };
        // log("test", "x") is stored as "test x"; the proxy returns null, which is all the
        // logger's void methods need.
        app.setApplicationLogger((ApplicationLogger) Proxy.newProxyInstance(ApplicationLogger.class.getClassLoader(),
            new Class<?>[]{ApplicationLogger.class}, (proxy, method, args) ->
            {
                log.add(args[0]+" "+args[1]);
                return null;
            }));
    }
    
    /**
     * Makes a proxy of the given interface whose calls are recorded as path plus method name, so
     * play on "audio/a.ogg" becomes "audio/a.ogg.play".
     */
    static Object record(Class<?> type, final String path)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
        {
            calls.add(path+"."+method.getName());
            // Methods that return a primitive long, such as a sound's play returning an id, get
            // 0L, because a null result cannot be unboxed into a long.
            return method.getReturnType()==long.class ? 0L : null;
        });
    }
}
