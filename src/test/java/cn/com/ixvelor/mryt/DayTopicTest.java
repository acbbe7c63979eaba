/*
 * Robolectric tests for the daily-question screens, run against the ServerRule server's topic list
 * (TopicMethods.topics) and its points records. A question is today's when its fbtime equals
 * today's ISO date, so tests move that date to choose one. The tests cover single and
 * multiple-choice answers with and without login, and the once-a-day points rule kept both in the
 * local t_daytopic table and on the server. They also cover image options, a day with no question,
 * past days browsed through the calendar, and the past-question screen fed a bean through its
 * intent bundle.
 */
package cn.com.ixvelor.mryt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.gengduo.IntegralActivity;
import cn.com.ixvelor.kuozhan.calendar.MyCalendarSearchView;
import cn.com.ixvelor.mryt.data.Ssp_Daytopic;
import cn.com.ixvelor.ssp.luan.R;
import cn.com.ixvelor.testing.Device;
import cn.com.ixvelor.testing.ServerRule;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import stubserver.TopicMethods;

@RunWith(RobolectricTestRunner.class)
public class DayTopicTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * LocalDate.toString gives yyyy-MM-dd, the form compared with fbtime and used as calendar cell
     * tags.
     */
    private final String today = LocalDate.now().toString();

    /** Makes the server's question of the given id today's question. */
    private void todayIs(String id) {
        // Removes from the list every topic dated today, not just its date, so afterwards only the
        // chosen id carries today.
        TopicMethods.topics.removeIf(t -> today.equals(t.get("fbtime")));
        for (Map<String, Object> t : TopicMethods.topics) {
            if (id.equals(t.get("id"))) {
                t.put("fbtime", today);
            }
        }
    }

    private static DayTopicActivity loaded() {
        DayTopicActivity a = Robolectric.buildActivity(DayTopicActivity.class).setup().get();
        // The screen has finished loading once its title progress bar is GONE.
        ServerRule.idleUntil(() -> a.findViewById(R.id.refresh_title_progressbar).getVisibility() == View.GONE);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int imageOf(Activity a, int id) {
        // getCreatedFromResId gives the resource id the drawable was built from, so marks compare
        // with R.drawable constants.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The hue at the middle of the mark shown. */
    private static float hueOf(Activity a, int id) {
        // Reads a real pixel, so callers run under native graphics mode; hsv[0] is the hue in
        // degrees, from 0 to 360.
        Bitmap mark = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        float[] hsv = new float[3];
        Color.colorToHSV(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2), hsv);
        return hsv[0];
    }

    /** Clicks the options, then the commit button, and answers the dialog that follows. */
    private static String answer(Activity a, int... options) {
        for (int option : options) {
            a.findViewById(option).performClick();
        }
        // Keeping the earlier dialog lets the wait tell the result dialog apart from any stale
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.report).performClick();
        ServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String said = ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
        // Confirming dismisses the dialog, so the next answer starts with none open.
        dialog.findViewById(R.id.confirm_button).performClick();
        return said;
    }

    @Test
    public void rightAnswerOfALoggedInUserEarnsPointsOnceADay() {
        Device.login(rule.server, "13800000001");

        // The new record is expected at index seeded, the end of the list before answering.
        int seeded = rule.server.points.size();
        DayTopicActivity a = loaded();
        assertEquals(View.GONE, a.findViewById(R.id.set_title_saveButton).getVisibility());
        assertEquals("在城市道路上临时停车，下列做法正确的是(单选)", text(a, R.id.title_topic));
        assertEquals("在停车泊位内停放", text(a, R.id.txt_option2));
        assertEquals("回答正确，您已获取积分奖励，可在个人积分中查询", answer(a, R.id.ll_option2));
        // The record carries user id "1" for the logged-in number, type "2" and an Integer score
        // of 1; the points list below shows type 2 as the daily question.
        Map<String, Object> record = rule.server.points.get(seeded);
        assertEquals("1", record.get("userid"));
        assertEquals("2", record.get("type"));
        assertEquals(1, record.get("score"));
        assertTrue(text(a, R.id.txt_result_analysis).contains("机动车应当在规定地点停放"));
        // img_option_b1 marks option 2, the right one, so it turns to the right drawable.
        assertEquals(R.drawable.right, imageOf(a, R.id.img_option_b1));
        assertEquals(View.GONE, a.findViewById(R.id.report).getVisibility());

        // The points list, opened from the personal centre, shows the new record on top.
        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class,
                new Intent(app, IntegralActivity.class)).setup().get();
        ListView list = points.findViewById(R.id.main_listView);
        ServerRule.idleUntil(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.integral_item_createtime)).getText().toString().startsWith(today));
        assertEquals("每日一题", ((TextView) row.findViewById(R.id.integral_item_type)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.integral_item_score)).getText().toString());

        // The answered question is kept: opened again it shows its answer.
        DayTopicActivity again = Robolectric.buildActivity(DayTopicActivity.class).setup().get();
        // A second opening finds the local record, toasts that today is answered, and shows the
        // stored marks with no commit button.
        assertEquals("今日已经答题!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.findViewById(R.id.report).getVisibility());
        assertEquals(R.drawable.right, imageOf(again, R.id.img_option_b1));

        // Without the local record (another phone), the server still grants the day's points once.
        new DbAdapter(app).open().clearOneTable("t_daytopic");
        // With the local table cleared, the answer is still right, but the server adds no second
        // record, so the count is seeded + 1.
        assertEquals("回答正确，但是不要刷积分哦", answer(loaded(), R.id.ll_option2));
        assertEquals(seeded + 1, rule.server.points.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void multipleChoiceIsRightOnlyWithEveryRightOption() {
        todayIs("2");
        int seeded = rule.server.points.size();
        DayTopicActivity a = loaded();
        assertEquals("下列行为中，违反城市市容和环境卫生管理规定的有(多选)", text(a, R.id.title_topic));
        List<Float> hues = new ArrayList<>();
        // The four plain option marks are sampled before answering.
        for (int mark : new int[] {R.id.img_option_a1, R.id.img_option_b1, R.id.img_option_c1, R.id.img_option_d1}) {
            hues.add(hueOf(a, mark));
        }
        // Options 1 and 2 are wrong because option 2 is not right and option 3 is missing; the
        // right set is 1 and 3, as the later answer shows.
        assertEquals("回答错误，还需加油哦!", answer(a, R.id.ll_option1, R.id.ll_option2));
        assertEquals(R.drawable.right, imageOf(a, R.id.img_option_c1));
        assertEquals(R.drawable.wrong, imageOf(a, R.id.img_option_b1));
        hues.add(hueOf(a, R.id.img_option_c1));
        hues.add(hueOf(a, R.id.img_option_b1));
        for (int i = 0; i < hues.size(); i++) {
            for (int j = 0; j < i; j++) {
                float apart = Math.abs(hues.get(i) - hues.get(j));
                // Hue distance wraps around the circle: 350 and 10 are 20 apart, not 340, so each
                // pair of the six marks must differ by more than 30 degrees.
                assertTrue("the four options, right and wrong each have a hue", Math.min(apart, 360 - apart) > 30);
            }
        }

        new DbAdapter(app).open().clearOneTable("t_daytopic");
        // No login in this test, so a right answer earns nothing and the record count stays at
        // seeded.
        assertEquals("回答正确，匿名用户是无法获取积分哦!", answer(loaded(), R.id.ll_option1, R.id.ll_option3));
        assertEquals(seeded, rule.server.points.size());
    }

    @Test
    public void imageOptionsAreFetchedFromTheServer() {
        todayIs("3");
        DayTopicActivity a = loaded();
        assertEquals("下列哪个标志表示禁止停车(单选)", text(a, R.id.title_topic));
        // Index 3 of getCompoundDrawables is the bottom drawable, where the image option's picture
        // appears once fetched.
        assertNotNull(((TextView) a.findViewById(R.id.txt_option4)).getCompoundDrawables()[3]);
    }

    @Test
    public void noQuestionTodayToastsAndCloses() {
        TopicMethods.topics.removeIf(t -> today.equals(t.get("fbtime")));
        DayTopicActivity a = Robolectric.buildActivity(DayTopicActivity.class).setup().get();
        // With no question today, the screen finishes itself after a toast.
        ServerRule.idleUntil(a::isFinishing);
        assertEquals("今日暂无题库信息，请稍候再试!", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the calendar from the date line and picks the day, turning its months as needed. */
    private static void pick(DayTopicActivity a, LocalDate day) {
        a.findViewById(R.id.dateline).performClick();
        View calendar = ((ViewGroup) a.findViewById(R.id.cardateline)).getChildAt(0);
        View cell;
        // Cells are tagged with ISO dates; months are turned until the tag of the wanted day is in
        // the view.
        while ((cell = calendar.findViewWithTag(day.toString())) == null) {
            Calendar shown = MyCalendarSearchView.calStartDate;
            // Both sides count months from year zero on the same scale: LocalDate months run 1–12
            // and Calendar.MONTH runs 0–11, so March 2024 gives 2024×12+2 on both sides.
            boolean back = day.getYear() * 12 + day.getMonthValue() - 1
                    < shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH);
            calendar.findViewById(back ? R.id.btn_pre_month : R.id.btn_next_month).performClick();
        }
        cell.performClick();
    }

    @Test
    public void calendarShowsPastQuestionsReadOnly() {
        DayTopicActivity a = loaded();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pick(a, yesterday);
        // Choosing a day closes the calendar, leaving its container empty.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.cardateline)).getChildCount());
        ServerRule.idleUntil(() -> text(a, R.id.title_topic).startsWith("下列行为中"));
        // The date line is zero-padded year, month and day, for example 2024年03月05日.
        assertEquals(yesterday.getYear() + "年" + String.format("%02d月%02d日", yesterday.getMonthValue(),
                yesterday.getDayOfMonth()), text(a, R.id.txt_topic));
        assertEquals(View.GONE, a.findViewById(R.id.report).getVisibility());
        // Past questions show their right and wrong marks at once and cannot be answered.
        assertEquals(R.drawable.right, imageOf(a, R.id.img_option_c1));
        assertEquals(R.drawable.wrong, imageOf(a, R.id.img_option_d1));

        // a single-choice question after the multiple-choice one marks its one right option
        pick(a, LocalDate.now().minusDays(4));
        ServerRule.idleUntil(() -> text(a, R.id.title_topic).startsWith("未经批准"));
        // The marks from the multiple-choice question do not carry over: only option 2 is right.
        assertEquals(R.drawable.right, imageOf(a, R.id.img_option_b1));
        assertEquals(R.drawable.wrong, imageOf(a, R.id.img_option_a1));

        pick(a, LocalDate.now().minusDays(3));
        // The server has no question three days back, so the screen toasts that there is none.
        ServerRule.idleUntil(() -> "没有题目".equals(ShadowToast.getTextOfLatestToast()));
        // A label that is not a date makes the query fail with its own toast.
        a.getChooseDate("昨天");
        ServerRule.idleUntil(() -> "题目查询失败".equals(ShadowToast.getTextOfLatestToast()));

        pick(a, LocalDate.now());
        assertEquals("在城市道路上临时停车，下列做法正确的是(单选)", text(a, R.id.title_topic));
        // Back on today, the question can be answered again and the marks return to their plain
        // drawables.
        assertEquals(View.VISIBLE, a.findViewById(R.id.report).getVisibility());
        assertEquals(R.drawable.a1, imageOf(a, R.id.img_option_a1));

        // without the server the wait layer goes and the failure is told
        rule.server.stop();
        // The toast count is taken first, because the same failure text may already be the latest
        // toast.
        int toasts = ShadowToast.shownToastCount();
        pick(a, yesterday);
        ServerRule.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("题目查询失败", ShadowToast.getTextOfLatestToast());
        // The wait layer over the options is hidden again after the failure.
        assertEquals(View.GONE, a.findViewById(R.id.ll_options_wait).getVisibility());
    }

    @Test
    public void someDayScreenShowsTheQuestionItIsGiven() {
        // Fetches the question from two days back through the webservice client, turns its JSON
        // into Ssp_Daytopic and passes it under "daytopic" inside the "bundle" extra.
        webservice ws = new webservice(app);
        ws.callFromweb("getDayTopicOneDay", new String[] {"time"},
                new String[] {LocalDate.now().minusDays(2).toString()});
        Bundle bundle = new Bundle();
        bundle.putSerializable("daytopic", Gongju.JsonToBean(ws.getXmlString(), Ssp_Daytopic.class));
        Intent intent = new Intent(app, SomeDayTopicActivity.class).putExtra("bundle", bundle);
        SomeDayTopicActivity a = Robolectric.buildActivity(SomeDayTopicActivity.class, intent).setup().get();
        // The screen is ready once option 1's picture is loaded below it.
        ServerRule.idleUntil(() -> ((TextView) a.findViewById(R.id.txt_option1)).getCompoundDrawables()[3] != null);
        assertEquals("历史题目", text(a, R.id.set_titleTextView));
        assertEquals(View.GONE, a.findViewById(R.id.set_title_saveButton).getVisibility());
        assertEquals("下列哪个标志表示禁止停车(单选)", text(a, R.id.title_topic));
        // The screen shows the answer marks straight away: option 1 is right and option 2 is
        // wrong.
        assertEquals(R.drawable.right, imageOf(a, R.id.img_option_a1));
        assertEquals(R.drawable.wrong, imageOf(a, R.id.img_option_b1));
        assertEquals("【解析】   第一个标志为禁止停车标志。", text(a, R.id.txt_result_analysis));
    }
}
