/*
 * Tests the service screens: the message tab's service row, the list of subscribed services and
 * one service's chat. Services are created and fed through the scene and ServingBiz. The screens
 * are then driven and checked through their views. Pictures go out through pickOnePicture or a
 * camera result, and the last two tests cut the network or recreate the screen part-way to check
 * what is sent afterwards.
 */
package cn.obdara.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.obdara.Backend;
import cn.obdara.R;
import cn.obdara.biz.ServingBiz;
import cn.obdara.model.Serving;
import cn.obdara.model.ServingMessage;
import cn.obdara.server.Scene;
import cn.obdara.widget.scrollview.PullScrollView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * My subscribed services and a service's messages, reached from the message tab.
 */
public class ServiceMessageJobsTest extends Scene {

	@Before
	public void wangAndLiInAcme() throws Exception {
		inAcme();
	}

	@Test
	public void readingAServiceLoadingOlderAndSendingTextAndAPicture() throws Exception {
		int helpdesk = service(acme, "Helpdesk");
		asWang();
		ServingBiz.subscribe(helpdesk, wang.getId());
		// Twenty-one notices, one more than the chat shows at first, so pulling down has exactly
		// one older notice to load.
		for (int i = 1; i <= 21; i++) {
			serviceWrites(helpdesk, wang, "notice " + i);
		}
		ListView tab = messageTab();
		// Row 3 of the message tab is the services row; the wait ends once it shows the unread
		// count 21.
		Backend.waitUntil(() -> "21".equals(text(row(tab, 3), R.id.tv_regular_msg_count)));
		row(tab, 3).performClick();
		ListView services = (ListView) next(ServingInMessageAct.class).findViewById(R.id.lv_serving);
		Backend.waitUntil(() -> rows(services) == 1);
		assertEquals("Helpdesk", text(row(services, 0), R.id.tv_name));
		assertEquals("21", text(row(services, 0), R.id.tv_new_msg_count));

		row(services, 0).performClick();
		ServingMessageAct chat = next(ServingMessageAct.class);
		View body = chat.findViewById(R.id.scroll_view);
		// The chat opens with the newest 20 notices, which leaves notice 1 unloaded.
		Backend.waitUntil(() -> texts(body, R.id.tv_content).size() == 20);
		// Opening the chat clears the count: the list row's badge turns invisible and Wang has no
		// unread service messages left.
		assertEquals(View.INVISIBLE, row(services, 0).findViewById(R.id.tv_new_msg_count).getVisibility());
		assertEquals(0, unread(wang, "service"));
		((PullScrollView) body).refresh();
		Backend.waitUntil(() -> texts(body, R.id.tv_content).size() == 21);
		// The older page goes on top, so notice 1 is now at index 0.
		assertEquals("notice 1", texts(body, R.id.tv_content).get(0));

		// An empty send raises a toast and sends nothing.
		click(chat, R.id.btn_send);
		assertEquals(chat.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.edt_content)).setText("need help");
		click(chat, R.id.btn_send);
		// 21 notices plus the text make 22 messages; the chat shows the newest 20 again, so "need
		// help" is the last, at index 19.
		Backend.waitUntil(() -> texts(body, R.id.tv_content).size() == 20 && texts(body, R.id.tv_content).get(19).equals("need help"));
		click(chat, R.id.ll_add_pic_from_filesys);
		pickOnePicture(chat);
		Backend.waitUntil(() -> views(body, R.id.ll_attach_pic_cotainer).size() == 1);
		List<?> sent = ServingBiz.retrieveMessages(helpdesk, 0);
		// The picture goes out as a message whose content is the publish_pic string, with one
		// picture attached.
		assertEquals(chat.getString(R.string.publish_pic), ((ServingMessage) sent.get(sent.size() - 1)).getContent());
		assertTrue(((ServingMessage) sent.get(sent.size() - 1)).getAttachPics().size() == 1);
	}

	@Test
	public void aPictureThatFailedToGoIsNotSentAgainInPlaceOfTheNextText() throws Exception {
		int helpdesk = service(acme, "Helpdesk");
		asWang();
		ServingMessageAct chat = open(ServingMessageAct.class, new Intent().putExtra("serving", subscribed(helpdesk)));
		click(chat, R.id.ll_add_pic_from_filesys);
		// The network is cut after the picture source is opened but before a picture comes back,
		// so the upload fails with a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pickOnePicture(chat);
		Backend.waitUntil(() -> chat.getString(R.string.network_not_available).equals(ShadowToast.getTextOfLatestToast()));
		onWifi();
		((EditText) chat.findViewById(R.id.edt_content)).setText("need help");
		click(chat, R.id.btn_send);
		View body = chat.findViewById(R.id.scroll_view);
		// Only the text appears: the failed picture is neither attached to it nor sent again.
		Backend.waitUntil(() -> texts(body, R.id.tv_content).size() == 1);
		assertEquals("need help", texts(body, R.id.tv_content).get(0));
		assertEquals(0, views(body, R.id.ll_attach_pic_cotainer).size());
	}

	@Test
	public void aCameraPictureIsSentThoughTheScreenWasRecreatedMeanwhile() throws Exception {
		int helpdesk = service(acme, "Helpdesk");
		asWang();
		ActivityController<ServingMessageAct> screen = Robolectric.buildActivity(ServingMessageAct.class,
				new Intent().putExtra("serving", subscribed(helpdesk))).setup();
		click(screen.get(), R.id.ll_add_pic_from_camare);
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// The camera's output file is written before the recreate, and the result then goes to the
		// new instance, which must still know that path to send the picture.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Backend.waitUntil(() -> views(screen.get().findViewById(R.id.scroll_view), R.id.ll_attach_pic_cotainer).size() == 1);
	}

	/** The service, to which Wang (logged in) subscribes, as his list of services gives it. */
	private Serving subscribed(int service) throws Exception {
		ServingBiz.subscribe(service, wang.getId());
		// Takes the first of Wang's servings (offset 0, up to 20), so it relies on the new
		// subscription being his only one.
		return (Serving) ServingBiz.retrieveServings(wang.getId(), false, 0, 20).get(0);
	}
}
