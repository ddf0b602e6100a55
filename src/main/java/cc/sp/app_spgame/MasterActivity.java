/*
 * Drives the platform SDK from one screen: it starts the SDK when the activity is created and
 * binds its buttons to SPGameController calls for login, logout, payment, real-name checks, role
 * data, ads, a web page and re-initialisation. It also forwards the lifecycle, result and back-key
 * callbacks it overrides to the same controller. Two pieces of state tie the buttons together. The
 * username field, set by a successful login and cleared by the logout listener, gates both login
 * and pay. MasterAPI's isRealAuth flag, read by the certification button, is written by the
 * certification and certification-info callbacks.
 */
package cc.sp.app_spgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.sp.sdk.R;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.tencent.smtt.sdk.WebStorage;

public class MasterActivity extends Activity implements View.OnClickListener {
    private EditText edt_url;
    private Button pay, login, logout, valid_user, certification, certificationInfo, updateGamedate, btn_banner,
            btn_rewardvideo, init;
    private Button btn_unifiedAD, btn_transaction;
    private EditText name, serverid, serveridName, level, price, partyName;
    /**
     * An empty string means no user is logged in. Login sets it from a status-1 LoginResult and
     * the logout listener resets it, so login refuses while it is non-empty and pay refuses while
     * it is empty.
     */
    private String username = "";
    private EditText gameidInput;
    private TextView refresh;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sp.sdkmake.R.layout.activity_simulate);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        //保持手机常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must be looked up before anything below writes to them. The GameID pre-fill and
        // the init callback both set EditText contents and would fail on fields that are still
        // null.
        findViews();

        // This pre-fills the GameID from the SDK game config.
        gameidInput.setText(MainSDK.getGameConfig().get("GAME_ID"));

        LogcatHelper.getInstance(this).start();

        // 第二个参数允许为null
        SPGameController.getInstance().onCreate(this, savedInstanceState, 1, new InitCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.i("init", "  :" + msg);
                if (code == 1) {
                    name.setText("恶魔猎人");
                    serverid.setText("1");
                    serveridName.setText("沙城1服");
                    partyName.setText("1");
                    level.setText("1");
                }
            }
        });
        // Registered once here. The listener clears username so that a later press of login is
        // accepted again.
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                // 登出成功
                ToastUtils.toastLong(MasterActivity.this, "登出成功");
                username = "";
            }
        });
    }

    /**
     * Binds each button to this activity's onClick, which dispatches on the view id. A view added
     * to the layout needs both a lookup here and a case in the switch to do anything. The
     * EditTexts get no listeners and are only read when a button is pressed.
     */
    private void findViews() {
        login = findViewById(com.sp.sdkmake.R.id.login);
        btn_banner = findViewById(com.sp.sdkmake.R.id.btn_banner);
        btn_rewardvideo = findViewById(com.sp.sdkmake.R.id.btn_rewardvideo);
        btn_unifiedAD = findViewById(com.sp.sdkmake.R.id.btn_unifiedad);
        logout = findViewById(com.sp.sdkmake.R.id.logout);
        valid_user = findViewById(com.sp.sdkmake.R.id.valid_user);
        certification = findViewById(com.sp.sdkmake.R.id.certification);
        certificationInfo = findViewById(com.sp.sdkmake.R.id.certificationInfo);
        btn_transaction = findViewById(com.sp.sdkmake.R.id.transaction);
        price = findViewById(com.sp.sdkmake.R.id.price);
        pay = findViewById(com.sp.sdkmake.R.id.pay);
        name = findViewById(com.sp.sdkmake.R.id.name);
        serverid = findViewById(com.sp.sdkmake.R.id.serverid);
        serveridName = findViewById(com.sp.sdkmake.R.id.serveridName);
        partyName = findViewById(com.sp.sdkmake.R.id.partyName);
        level = findViewById(com.sp.sdkmake.R.id.level);
        edt_url = findViewById(com.sp.sdkmake.R.id.edt_url);
        gameidInput = findViewById(com.sp.sdkmake.R.id.gameid_input);
        refresh = findViewById(com.sp.sdkmake.R.id.refresh);
        updateGamedate = findViewById(com.sp.sdkmake.R.id.update_gamedate);
        init = findViewById(com.sp.sdkmake.R.id.init);

        // 设置监听事件
        login.setOnClickListener(this);
        logout.setOnClickListener(this);
        valid_user.setOnClickListener(this);
        certification.setOnClickListener(this);
        btn_transaction.setOnClickListener(this);
        certificationInfo.setOnClickListener(this);
        pay.setOnClickListener(this);
        updateGamedate.setOnClickListener(this);
        refresh.setOnClickListener(this);
        init.setOnClickListener(this);
        btn_unifiedAD.setOnClickListener(this);
        btn_rewardvideo.setOnClickListener(this);
        btn_banner.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Cases that reject input return out of onClick instead of breaking. Nothing follows the
        // switch, so both paths end the method the same way.
        switch (view.getId()) {
            // 横幅广告
            case com.sp.sdkmake.R.id.btn_banner:
                SPGameController.getInstance().getBanner(100);
                break;
            // 激励视频
            case com.sp.sdkmake.R.id.btn_rewardvideo:
                // Each callback only shows a toast. onResult toasts completion for whatever code
                // it receives, because the code is not inspected.
                SPGameController.getInstance().getRewardVideo(new RewardVideoCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        ToastUtils.toastLong(MasterActivity.this, "视频观看完成");

                    }

                    @Override
                    public void onAdClose(String msg) {
                        ToastUtils.toastLong(MasterActivity.this, "广告页面关闭");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.toastLong(MasterActivity.this, "播放失败");
                    }
                });
                break;
            // 信息流广告
            case com.sp.sdkmake.R.id.btn_unifiedad:
                SPGameController.getInstance().getUnifiedAD();
                break;
            // 实名认证
            case com.sp.sdkmake.R.id.certification:
                // One dialog instance serves both branches and is captured by the listeners below,
                // which is why it is final. The listeners reconfigure or dismiss this same object.
                final MainDialog dialog = new MainDialog(this);
                // The branch is chosen by the shared flag. True shows the reward view with only
                // the confirm button left visible. False shows a prompt whose confirm button
                // starts real-name verification and whose other button closes the dialog.
                if (MasterAPI.getInstance().isRealAuth) {
                    dialog.setCancelIsGone(true);
                    dialog.setOhterIsGone(true);
                    dialog.setTitleText("认证有奖");
                    dialog.setTipText("您已实名认证,可以领取奖励了\n" + "元宝:999999");
                    dialog.setConfimText("领取奖励");
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.toastLong(MasterActivity.this, "领取成功");
                            dialog.dismiss();

                        }
                    });
                    dialog.setOnOhterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    dialog.setCancelIsGone(true);
                    dialog.setTitleText("认证有奖");
                    dialog.setTipText("元宝:999999\n" + "您未实名认证,请先实名认证");
                    dialog.setConfimText("实名认证");
                    dialog.setOtherText("稍后认证");
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On status 1 the open dialog is switched in place to the reward view,
                            // and the flag is set so the next press takes the first branch. On 404
                            // the dialog is dismissed, and any other status leaves it as it was.
                            SPGameController.getInstance().showCertification(new CertificationCallback() {
                                @Override
                                public void onResult(int status, String msg) {
                                    switch (status) {
                                        case 1:
                                            dialog.setTipText("您已实名认证,可以领取奖励了\n" + "元宝:999999");
                                            dialog.setConfimText("领取奖励");
                                            dialog.setOhterIsGone(true);
                                            dialog.setOnConfirmListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    ToastUtils.toastLong(MasterActivity.this, "领取成功");
                                                    dialog.dismiss();
                                                }
                                            });
                                            MasterAPI.getInstance().isRealAuth = true;
                                            break;
                                        case 404:
                                            dialog.dismiss();
                                            break;

                                    }
                                }
                            });

                        }
                    });
                    dialog.setOnOhterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });

                    dialog.setCancelable(true);
                    dialog.show();
                }

                break;

            //显示身份证信息数据
            case com.sp.sdkmake.R.id.certificationInfo:
                // Maps the status onto the shared flag: 9 clears it, 10 and 11 set it, and 404 or
                // any unlisted status leaves it unchanged. For example, status 10 with realAge 20
                // shows the message with 10 and 20 in the toast and sets isRealAuth to true.
                SPGameController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
                    @Override
                    public void onResult(int status, int realAge, String msg) {
                        ToastUtils.toastShort(MasterActivity.this, msg + "   是否成年: " + status + "年龄 :" + realAge);
                        switch (status) {
                            case 9:
                                MasterAPI.getInstance().isRealAuth = false;
                                break;
                            case 10:
                                MasterAPI.getInstance().isRealAuth = true;
                                break;
                            case 11:

                                MasterAPI.getInstance().isRealAuth = true;
                                break;
                            case 404:
                                break;
                        }
                    }
                });
                break;
            case com.sp.sdkmake.R.id.init:

                // Read before the SDK call and kept final so the callback can store exactly the id
                // that was typed, even if the field changes while initialisation runs.
                final String gameId = gameidInput.getText().toString();
                if (TextUtils.isEmpty(gameId)) {
                    ToastUtils.toastLong(this, "您还没输入GameID");
                    return;
                }
                // 第二个参数允许为null
                SPGameController.getInstance().onCreate(this, null, 1, new InitCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        Log.i("init", "  :" + msg);
                        if (code == 1) {

                            ToastUtils.toastLong(MasterActivity.this, "重新初始化成功,GameID为 " + gameId);
                            MasterAPI.getInstance().getGameParams().setGameId(gameId);

                        }
                    }
                });

                break;

            // 登录
            case com.sp.sdkmake.R.id.login:
                // A non-empty username means a login already succeeded. A second login is refused
                // until the logout listener clears it.
                if (!TextUtils.isEmpty(username)) {
                    ToastUtils.toastLong(this, "您已经登录,请先登出再登录");
                    return;
                }
                SPGameController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(final LoginResult response) {
                        // The callback thread is not assumed. The state change and toasts are
                        // posted to the UI thread, so username is only written there, where the
                        // click handlers read it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only status 1 stores the username. Status 404 shows the SDK's
                                // message, and other statuses do nothing, so username stays empty
                                // and pay remains blocked.
                                switch (response.getStatus()) {
                                    case 1:
                                        username = response.getUsername();
                                        String sessionId = response.getSessionId();
                                        Long timestamp = response.getTimestamp();
                                        String token = response.getToken();
                                        ToastUtils.toastLong(MasterActivity.this, "登录成功");
                                        break;
                                    case 404:
                                        ToastUtils.toastLong(MasterActivity.this, response.getMsg());
                                        break;
                                }
                            }
                        });
                    }
                });
                break;
            // 登出
            case com.sp.sdkmake.R.id.logout:
                SPGameController.getInstance().logout();
                break;

            // 调起充值界面
            case com.sp.sdkmake.R.id.pay:
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.toastLong(this, "请先登录再进行支付");
                    return;
                }

                // 支付金额
                String money = price.getText().toString();
                String payAmount;
                // An empty price field falls back to 0.1. Otherwise the text goes to the SDK as
                // typed, so entering 6 gives a payAmount of 6.
                if (TextUtils.isEmpty(money)) {
                    payAmount = "0.1";
                } else {
                    payAmount = money;
                }
                // 游戏合作方指定的透传参数
                String extraStr = "sp_test_pay";

                // When the SDK reports review mode, the payment stops here with a notice before
                // the pay call, even for a logged-in user.
                if (MainSDK.isReview) {
                    ToastUtils.toastLong(this, "需要根据实名状态去限制支付服务");
                    return;
                }
                // 调用充值接口
                SPGameController.getInstance().pay(payAmount, extraStr, "商品ID", "商品名字(例如:元宝)", new PayCallback() {
                    @Override
                    public void onResult(PayOrder payOrder) {
                        if (payOrder.getStatus() == 1) {
                            //充值成功
                            Log.i("pay", payOrder.getStatus() + "  " + payOrder.toString());
                        } else if (payOrder.getStatus() == 404) {
                            // 充值失败
                            ToastUtils.toastLong(MasterActivity.this, "STATUS: " + payOrder.getStatus() + "MSG: " + payOrder.getMsg());
                        }
                    }
                });

                break;

            case com.sp.sdkmake.R.id.update_gamedate://设置角色信息
                String roleName = name.getText().toString();
                // The role name is checked for emptiness here, the report type below must be a number.
                if (TextUtils.isEmpty(roleName)) {
                    ToastUtils.toastLong(this, "请填写角色名");
                    return;
                }
                // Role name, server id, server name and level go into GameData as entered text, so
                // empty server or level fields are still sent.
                GameData gameData = new GameData();
                gameData.setRoleName(roleName);
                gameData.setServerid(serverid.getText().toString());
                gameData.setServerName(serveridName.getText().toString());
                gameData.setLevel(level.getText().toString());
                // The report type must be an integer; an empty or other value is asked for again.
                int type;
                try {
                    // partyName holds the report type. With the default fill from init it parses
                    // to 1, and typing 2 would send type 2.
                    type = Integer.parseInt(partyName.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.toastLong(this, "请填写上报类型");
                    return;
                }
                // Reached only with a non-empty role name and a parsed type, so a rejected field
                // never sends part of the data.
                SPGameController.getInstance().setGameData(gameData, type);
                break;

            case com.sp.sdkmake.R.id.valid_user:
                SPGameController.getInstance().validUser("1", 1);
                break;
            case com.sp.sdkmake.R.id.transaction:
                final String url = edt_url.getText().toString();
                // An empty URL field opens the shop page with Constant.sessionId appended as its
                // session_id query value. Any text typed in the field is opened instead,
                // unchanged.
                XCommUtil.startWebViewActivity(this, "交易系统", TextUtils.isEmpty(url) ? "https://shop.example?session_id=" + Constant.sessionId : url, "spsdk", false, null, false);
                break;
            case com.sp.sdkmake.R.id.refresh: {
                // 清空缓存
                WebStorage.getInstance().deleteAllData();
                ToastUtils.toastLong(this, "清空APP H5 缓存");
                break;
            }
            default:
                break;


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller receives the result first, and the framework default runs after it.
        SPGameController.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other forwards, the framework method runs here before the controller is told.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SPGameController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Each lifecycle forward from here on calls the controller before super, so the SDK sees every
     * transition before the framework handles it.
     */
    @Override
    protected void onStart() {
        SPGameController.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        SPGameController.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        SPGameController.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SPGameController.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        SPGameController.getInstance().onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // started the activity, and it is done before the controller sees the intent.
        setIntent(newIntent);
        SPGameController.getInstance().onNewIntent(this, newIntent);
        super.onNewIntent(newIntent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never finishes the activity directly.
        // Only an exit callback with status 1 finishes it and ends the process with
        // System.exit(0). Any other status keeps the activity running.
        SPGameController.getInstance().onBackPressed(this);
        SPGameController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int status, String msg) {
                if (status == 1) {
                    MasterActivity.this.finish();
                    System.exit(0);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        SPGameController.getInstance().onDestroy(this);
        super.onDestroy();
    }


    /**
     * Both callbacks are empty, so neither success nor error is shown to the user.
     */
    public void onClickMalls(View view) {
        SPGameController.getInstance().startSurroundingMalls(this, new SPCommonCallback() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
