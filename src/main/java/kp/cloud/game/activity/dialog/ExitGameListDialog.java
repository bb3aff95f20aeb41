/*
 * Shows the exit prompt for the play screen, either as a plain confirmation or as a grid of
 * recommended games, and keeps a per-day count of how often the grid has been shown.
 * requestExitGameList fetches the recommendations ahead of time, only while today's count is under
 * the configured limit, and caches them per game id. showExitGameListDialog then picks the mode
 * and shows the window, and onStart applies that mode to the layout. Each display in grid mode
 * adds one to the stored count. Tapping a game dismisses the dialog and asks the activity to
 * switch games, while the exit button finishes the activity.
 */
package kp.cloud.game.activity.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renranex.kputils.x;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kp.cloud.game.GameInfo;
import kp.cloud.game.R;
import kp.cloud.game.activity.PlayActivity;
import kp.cloud.game.net.AppInfoConfig;
import kp.cloud.game.net.IRequestCallback;
import kp.cloud.game.net.RequestGameExitListTask;
import kp.cloud.game.utils.DensityUtil;
import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.ProferencesUtils;

import renranex.game.kit.EventReporter;

import org.json.JSONObject;

public class ExitGameListDialog extends Dialog {
    private PlayActivity mContext;
    private ListAdapter mAdapter;
    private RecyclerView recyclerView;
    private ViewGroup titleLayout;
    private ViewGroup textLayout;
    /**
     * Stays null until a fetch returns at least one game; it is reused while mKpGameId matches the
     * requested id.
     */
    private List<GameInfo> mExitGameList = null;
    /**
     * Recomputed on each showExitGameListDialog call and read by setData, the button handlers and
     * the show listener.
     */
    private boolean showGameListDialog = false;//显示推荐游戏列表
    private String mKpGameId;
    /**
     * The stored value is a JSON object keyed by today's date in yyyy-MM-dd form, with the display
     * count as its value.
     */
    private final static String KEY_EXIT_NUM = "kp_game_exit_dialog_num"; //退出弹窗已经显示的次数
    private ICallback mCallback;

    public interface ICallback {
        void onGameItem(GameInfo info);

        void onExit();

        void onClose();
    }

    public ExitGameListDialog(PlayActivity context) {
        super(context, R.style.MyTheme_CustomDialog_Background);
        mContext = context;
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    public void clear() {
        if (mExitGameList != null) {
            mExitGameList.clear();
            mExitGameList = null;
        }
    }

    /**
     * The dismiss listener is dropped first: it runs later from the main looper, when mContext is
     * already cleared.
     */
    public void destory() {
        setOnDismissListener(null);
        if (isShowing())
            dismiss();
        // With the list cleared, a later requestExitGameList for the same game id is no longer
        // skipped as already loaded.
        clear();
        mContext = null;
        mCallback = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kp_dialog_game_exit);

        // dismiss runs before finish, so the dismiss listener still reaches a live activity
        // window. The event is only reported when the grid variant was shown.
        findViewById(R.id.exit_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mContext.finish();
                if (showGameListDialog) {
                    EventReporter.sendEvent("EXITLIST_EXITBTN_CLICK");
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (showGameListDialog) {
                    EventReporter.sendEvent("EXITLIST_CANCELBTN_CLICK");
                }
            }
        });

        // The count goes up on each actual display in grid mode, not on each fetch, so the daily
        // limit caps how often the grid is seen.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (showGameListDialog) {
                    addExitShowNum();
                    EventReporter.sendEvent("EXITLIST_DIALOG_DISPLAY");
                }
            }
        });
        // After the dialog closes, this reapplies full-screen immersive flags to the activity's
        // own decor view, adding LOW_PROFILE on top of the dialog's set. It dereferences mContext,
        // which is why destory detaches it.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        |View.SYSTEM_UI_FLAG_FULLSCREEN
                        |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        |View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        });

        titleLayout = findViewById(R.id.title_layout);
        textLayout = findViewById(R.id.text_layout);

        recyclerView = findViewById(R.id.list);
        mAdapter = new ListAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Converts to pixels on every layout pass, giving 5dp above and 2dp below each
                // grid cell.
                outRect.top = DensityUtil.dip2px(getContext(), 5);
                outRect.bottom = DensityUtil.dip2px(getContext(), 2);
            }
        });
        // Only taps outside the window are ignored; the dialog stays cancelable, so the back key
        // still dismisses it.
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the mode chosen in showExitGameListDialog just before show()
        // takes effect each time the dialog appears.
        setData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setData() {
        // Falls back to the text variant when grid mode is off or the fetch never stored a list.
        if (!showGameListDialog || mExitGameList == null) {
            recyclerView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            // The column count equals the number of games, capped at 3. For example, 2 games give
            // 2 columns, and 5 games give 3 columns over two rows.
            int spanCount = 3;
            if (mExitGameList.size() == 1) {
                spanCount = 1;
            } else if (mExitGameList.size() == 2) {
                spanCount = 2;
            } else {
                spanCount = 3;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
            if (mAdapter != null) {
                mAdapter.setList(mExitGameList);
            }
        }
    }

    @Override
    public void show() {
        // The window is made non-focusable while it is shown and the immersive flags are set, then
        // focusable again, so the buttons can still take input afterwards.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void fullScreenImmersive(View view) {
        // IMMERSIVE_STICKY exists only from API 19 (KITKAT), so older versions keep the default
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            view.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Always returns true. Grid mode requires a non-empty cached list and today's count below the
     * alert number. For example, with a limit of 3 and 2 displays today the grid shows; after the
     * third display the count is 3 and the plain prompt shows.
     */
    public boolean showExitGameListDialog() {
        showGameListDialog = false;
        if (mExitGameList != null && mExitGameList.size() > 0) {
            int alertNum = AppInfoConfig.getExitAlertNum(mContext);
            int showNum = getExitShowNum();
            if (showNum < alertNum) {
                showGameListDialog = true;
            }
        }
        show();
        return true;
    }

    private int getExitShowNum() {
        int num = 0;
        try {
            // Uses the device's current local date, so the count restarts at 0 after local
            // midnight because only today's key is looked up.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String countStr = ProferencesUtils.getString(mContext, KEY_EXIT_NUM, null);
            // Returns 0 when nothing is stored, when no entry exists for today, or when the stored
            // text fails to parse.
            if (countStr != null && !countStr.isEmpty()) {
                JSONObject json = new JSONObject(countStr);
                if (json.has(today)) {
                    num = json.getInt(today);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    private void addExitShowNum() {
        try {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int num = getExitShowNum();
            // Writes a fresh object holding only today's key, so entries for earlier days are
            // dropped. A stored count of 1 becomes 2.
            Map<String, Integer> map = new HashMap<>();
            map.put(today, num + 1);
            JSONObject json = new JSONObject(map);
            ProferencesUtils.setString(mContext, KEY_EXIT_NUM, json.toString());
        } catch (Exception e) {
            Logger.error("GamePlay", e.getMessage());
        }
    }

    public void requestExitGameList(String appId, String kpGameId) {
        try {
            // Skips the request only when a list is already cached for this exact game id. A null
            // id always reaches the request.
            if (mExitGameList != null && kpGameId != null && kpGameId.equals(mKpGameId)) {
                //此游戏已经请求过列表
                return;
            }
            int alertNum = AppInfoConfig.getExitAlertNum(mContext);
            int showNum = getExitShowNum();
            if (showNum < alertNum) {
                // The id is recorded before the result arrives. An empty or null result leaves
                // mExitGameList unset, so the next call for the same id requests again.
                mKpGameId = kpGameId;
                new RequestGameExitListTask(mContext)
                        .setRequestCallback(new IRequestCallback<List<GameInfo>>() {
                            @Override
                            public void onResult(List<GameInfo> gameList, int code) {
                                if (gameList != null && gameList.size() > 0) {
                                    // If the dialog is shown before this callback runs, setData
                                    // finds no list and shows the plain variant.
                                    mExitGameList = new ArrayList<>();
                                    mExitGameList.addAll(gameList);
                                }
                            }
                        })
                        .execute(appId, kpGameId);
            }
        } catch (Exception e) {
            Logger.error("GamePlay", e.getMessage());
        }
    }

    class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds its own copy of the games, so later changes to mExitGameList do not reach the grid
         * until setList is called again.
         */
        private List<GameInfo> mList = new ArrayList<>();
        private PlayActivity mActivity;

        public ListAdapter(PlayActivity activity) {
            mActivity = activity;
        }

        public void setList(List<GameInfo> list) {
            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // Uses the single-item layout only when exactly one game is listed and its cover URL
            // is non-null. Otherwise it uses the standard cell layout.
            if (mList.size() == 1 && mList.get(0).coverUrl != null) {
                return new ItemViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.kp_dialog_exit_item_1, viewGroup, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.kp_dialog_exit_item, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            itemViewHolder.bindHolder(mList.get(position));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the game at the position captured when this row was bound, then
                    // dismisses the dialog before handing the game to the activity.
                    GameInfo item = mList.get(position);
                    dismiss();
                    if (mActivity != null) {
                        mActivity.changeGame(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView mImageView;
            private TextView mTitleText;

            public ItemViewHolder(View view) {
                super(view);
                mImageView = view.findViewById(R.id.img);
                mTitleText = view.findViewById(R.id.title);
            }

            public void bindHolder(GameInfo info) {
                try {
                    mTitleText.setText(info.name);
                    String urlStr = info.coverUrl;
                    // Prefers the cover image and falls back to the icon URL when the cover is
                    // null or empty.
                    if (urlStr == null || urlStr.isEmpty()) {
                        urlStr = info.iconUrl;
                    } else {
                        urlStr = info.coverUrl;
                    }
                    x.image().bind(mImageView, urlStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
