package com.belroto.partnerkukuli.utils.wall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.adapters.VirtualItemAdapter;
import com.belroto.partnerkukuli.fragments.WallFragment;
import com.belroto.partnerkukuli.models.ChannelItems;
import com.belroto.partnerkukuli.utils.login.LoginUserInterface;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;

/**
 * The wall's actions: posting a text, a photo or a video, the virtual item shop and deleting one's
 * own post. Each asks for sign-in first when no user is signed in. The RequestHelper given is the
 * wall's: a saved post refreshes the wall through it.
 */
public class WallUserInterface {

    public static final int REQUEST_PHOTO = 7001;
    public static final int REQUEST_VIDEO = 7002;

    /** A screen listing wall posts that the three-argument delete popup removes the post from. */
    public interface PostList {
        void deleteItemFromList();
    }

    /** The wall that picks a photo or video, and its post's text, until the pick returns. */
    private static RequestHelper pickingFor;
    private static String pickedText = "";

    private final TwitterAuthClient twitterAuthClient;

    public WallUserInterface(TwitterAuthClient twitterAuthClient) {
        this.twitterAuthClient = twitterAuthClient;
    }

    private static LocalStorage storage(Activity activity) {
        return ((PartnerApplication) activity.getApplicationContext()).getLocalStorage();
    }

    private static boolean withComment(LocalStorage localStorage) {
        return Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false"));
    }

    /** True when a user is signed in; otherwise shows the sign-in choices. */
    private boolean signedIn(Activity activity, RequestHelper requestHelper) {
        LocalStorage localStorage = storage(activity);
        if (!localStorage.getString("belroto_user_id", "").equals("")) return true;
        LoginUserInterface.show(activity, requestHelper, twitterAuthClient, activity.getString(R.string.wall_login), "all", localStorage);
        return false;
    }

    private interface Send {
        void send(String text);
    }

    private static void showMessageDialog(Activity activity, int title, final Send send) {
        final EditText text = new EditText(activity);
        text.setHint(R.string.wall_message_hint);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(text)
                .setPositiveButton(R.string.wall_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send.send(text.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.wall_cancel, null)
                .show();
    }

    /** A RequestHelper whose saved post refreshes the wall and whose failure is told. */
    private static RequestHelper poster(final Activity activity, final RequestHelper wall) {
        final LocalStorage localStorage = storage(activity);
        PartnerApplication application = (PartnerApplication) activity.getApplicationContext();
        RequestHelper helper = new RequestHelper(activity, application.getClient(), application.getUtils(), localStorage);
        helper.setListener(new RequestHelperListener() {
            @Override
            public void onWallItemAdded(String response) {
                wall.fetchChannelWall("", withComment(localStorage), true);
            }

            @Override
            public void onItemAddFailed() {
                Toast.makeText(activity, R.string.wall_post_failed, Toast.LENGTH_SHORT).show();
            }
        });
        return helper;
    }

    public void onClickMessage(final Activity activity, final RequestHelper requestHelper) {
        if (!signedIn(activity, requestHelper)) return;
        showMessageDialog(activity, R.string.wall_write, new Send() {
            @Override
            public void send(String text) {
                if (text.isEmpty()) {
                    Toast.makeText(activity, R.string.wall_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                LocalStorage localStorage = storage(activity);
                poster(activity, requestHelper).saveWallItem(null, null, text + " " + localStorage.getString("settings.wall.hashtag", ""),
                        localStorage.getString("belroto_user_accessToken", ""), localStorage.getString("belroto_user_id", ""),
                        localStorage.getString("settings.wall.id", ""));
            }
        });
    }

    public void onClickPhoto(final Activity activity, final RequestHelper requestHelper) {
        if (!signedIn(activity, requestHelper)) return;
        showMessageDialog(activity, R.string.wall_photo, new Send() {
            @Override
            public void send(String text) {
                pick(activity, requestHelper, text, "image/*", REQUEST_PHOTO);
            }
        });
    }

    public void onClickVideo(final Activity activity, final RequestHelper requestHelper) {
        if (!signedIn(activity, requestHelper)) return;
        showMessageDialog(activity, R.string.wall_video, new Send() {
            @Override
            public void send(String text) {
                pick(activity, requestHelper, text, "video/*", REQUEST_VIDEO);
            }
        });
    }

    /** Opens the system picker for the post's file; the activity hands the result to onActivityResult. */
    private static void pick(Activity activity, RequestHelper wall, String text, String type, int requestCode) {
        pickingFor = wall;
        pickedText = text;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked file of a photo or video post. The photo is uploaded, then posted with its text.
     * The video is uploaded in the background through MainActivity.requestHelper, which the wall
     * watches from its next refresh until it posts the video with MainActivity.currentWallText.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_PHOTO && requestCode != REQUEST_VIDEO) || pickingFor == null) return;
        RequestHelper wall = pickingFor;
        pickingFor = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        LocalStorage localStorage = storage(activity);
        if (requestCode == REQUEST_PHOTO) {
            poster(activity, wall).uploadImage(data.getData(), pickedText + " " + localStorage.getString("settings.wall.hashtag", ""));
        } else {
            MainActivity.currentWallText = pickedText;
            MainActivity.isVideoUploadingBackground = true;
            MainActivity.requestHelper.uploadVideo(data.getData());
            wall.fetchChannelWall("", withComment(localStorage), true);
        }
    }

    /**
     * The channel's virtual items with the user's balance. A coin item the balance covers is bought
     * (VirtualItemAdapter tells which it covers); a real-money item goes to the store's billing,
     * and nothing is granted here for it.
     */
    public void onClickVirtual(final Activity activity, RequestHelper requestHelper) {
        if (!signedIn(activity, requestHelper)) return;
        final LocalStorage localStorage = storage(activity);
        final PartnerApplication application = (PartnerApplication) activity.getApplicationContext();
        final RequestHelper shop = new RequestHelper(activity, application.getClient(), application.getUtils(), localStorage);
        shop.setListener(new RequestHelperListener() {
            @Override
            public void onChannelItemsFetched(ArrayList<ChannelItems> channelItems) {
                if (channelItems == null) {
                    Toast.makeText(activity, R.string.wall_items_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                showItems(activity, shop, channelItems, localStorage);
            }

            @Override
            public void onBadgePurchased(String itemId, String price, String channelId, String channelName, String imageURL) {
                Toast.makeText(activity, activity.getString(R.string.wall_item_bought, localStorage.getString("belroto_user_balance", "0")), Toast.LENGTH_SHORT).show();
                MainActivity.loadBadge();
            }

            @Override
            public void onItemAddFailed() {
                Toast.makeText(activity, R.string.wall_item_refused, Toast.LENGTH_SHORT).show();
            }
        });
        shop.fetchChannelItems();
    }

    private static void showItems(final Activity activity, final RequestHelper shop, ArrayList<ChannelItems> items, LocalStorage localStorage) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        VirtualItemAdapter adapter = new VirtualItemAdapter(activity, R.layout.layout_item_virtual, items,
                ((PartnerApplication) activity.getApplicationContext()).getUtils(), localStorage);
        list.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.wall_balance, localStorage.getString("belroto_user_balance", "0")))
                .setView(list)
                .show();
        adapter.setListener(new VirtualItemAdapter.Listener() {
            @Override
            public void onItemBuy(ChannelItems channelItem, boolean status) {
                if (!status) {
                    Toast.makeText(activity, R.string.wall_balance_low, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                shop.saveChannelItemPurchase(channelItem);
            }

            @Override
            public void onClickReal(ChannelItems channelItem) {
                dialog.dismiss();
                InAppBilling.purchase(activity, channelItem.getId(), new InAppBilling.Listener() {
                    @Override
                    public void onPurchaseFinished(boolean paid) {
                        // A store payment is granted by the server once the store has confirmed it
                        // there; the app grants nothing itself.
                        if (!paid) Toast.makeText(activity, R.string.wall_not_paid, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /** Asks to confirm, then deletes the post and takes it off the wall. */
    public void showWallDeletePopup(Activity activity, final RequestHelper requestHelper, final WallFragment wallFragment, final String id) {
        confirmDelete(activity, new Runnable() {
            @Override
            public void run() {
                requestHelper.delete("wall", id);
                wallFragment.deleteItemFromList();
            }
        });
    }

    /** The same for a screen of the user's posts (ProfileActivity): the activity, a PostList, takes it off. */
    public void showWallDeletePopup(final Activity activity, final RequestHelper requestHelper, final String id) {
        confirmDelete(activity, new Runnable() {
            @Override
            public void run() {
                requestHelper.delete("wall", id);
                if (activity instanceof PostList) ((PostList) activity).deleteItemFromList();
            }
        });
    }

    private static void confirmDelete(Activity activity, final Runnable delete) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.wall_delete_confirm)
                .setPositiveButton(R.string.wall_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete.run();
                    }
                })
                .setNegativeButton(R.string.wall_cancel, null)
                .show();
    }
}
