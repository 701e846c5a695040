package com.galdetix.env;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.framework.FragmentContainerActivity;
import com.galdetix.env.network.BaseHostTransformer;
import com.galdetix.env.network.MultiBaseUrlInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvSwitcherTest {
    private static final String PROJECT = "switch_wlb_project_name";

    private final List<HttpUrl> sent = new ArrayList<>();

    /** A client with the switcher's interceptor; the last interceptor records the URL instead of calling out. */
    private OkHttpClient client() {
        return new OkHttpClient.Builder()
                .addInterceptor(new MultiBaseUrlInterceptor<>(new BaseHostTransformer() {
                    @Override
                    public List<String> supportHostList() {
                        return Collections.singletonList("www.app-host.example");
                    }
                }, PROJECT))
                .addInterceptor(chain -> {
                    sent.add(chain.request().url());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("text/plain"), "")).build();
                })
                .build();
    }

    private HttpUrl send(OkHttpClient client) throws Exception {
        client.newCall(new Request.Builder().url("http://www.app-host.example/weskitapi/v1/index?c=a&m=b").build())
                .execute().close();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void customEnvironmentSavedOnSettingsScreenMovesLaterRequestsToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnvSwitcher.init(app);
        EnvSwitcher.register("武林榜", PROJECT);
        OkHttpClient client = client();
        assertEquals("www.app-host.example", send(client).host());

        EnvSwitcher.openEnvSettings();
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentActivity activity = (FragmentActivity) Robolectric
                .buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView projects = activity.findViewById(R.id.rv_env_container);
        projects.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = activity.getSupportFragmentManager().findFragmentByTag("EnvSettingsFragment").getView();
        RecyclerView rows = dialog.findViewById(R.id.rv_env_container_dialog);
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 1000);
        View custom = rows.findViewHolderForAdapterPosition(4).itemView;
        custom.performClick();
        ((EditText) custom.findViewById(R.id.edt_custom)).setText("127.0.0.1:8089");
        // Another row, then the custom row again: its typed name is chosen once more.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        custom.performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("127.0.0.1:8089", EnvSwitcher.getProjectEnv(PROJECT));
        HttpUrl url = send(client);
        assertEquals("http://127.0.0.1:8089/weskitapi/v1/index?c=a&m=b", url.toString());
    }

    @After
    public void backOnline() {
        CoreDataStore.getInstance().updateAllEnv("online");
    }
}
