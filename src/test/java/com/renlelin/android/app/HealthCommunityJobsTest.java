/*
 * Exercises the health features from the main screen under Robolectric: the health centre's tips
 * and their details, skin-care categories with their articles, the community's paged questions,
 * the user's own questions, and evaluating a reply. A bottom tab is chosen by its label, which is
 * also the tag of the fragment it shows. Lists sit inside pull-to-refresh views. Helpers page them
 * with pull and drag, count rows less the extra adapter row, and wait with waitUntil or settle for
 * loads that answer off the main thread. Evaluations go through EvaluateActivity, whose result is
 * replayed to the opener by hand.
 */
package com.renlelin.android.app;

import static com.renlelin.android.app.TestSupport.PATIENT;
import static com.renlelin.android.app.TestSupport.login;
import static com.renlelin.android.app.TestSupport.open;
import static com.renlelin.android.app.TestSupport.pull;
import static com.renlelin.android.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelin.android.app.activity.AddQuestionActivity;
import com.renlelin.android.app.activity.ClientTipDetailActivity;
import com.renlelin.android.app.activity.EvaluateActivity;
import com.renlelin.android.app.activity.LoginActivity;
import com.renlelin.android.app.activity.MainActivity;
import com.renlelin.android.app.activity.MyQuestionActivity;
import com.renlelin.android.app.activity.QuestionDetailActivity;
import com.renlelin.android.app.activity.WebActivity;
import com.renlelin.android.app.bean.DiseaseCategoryBean;
import com.renlelin.android.app.bean.QuestionBean;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.fragment.HealthCarePagerFragment;
import com.renlelin.android.app.fragment.HealthCenterFragment;
import com.renlelin.android.app.utils.Caller;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealthCommunityJobsTest {

    /**
     * Built fresh before each test with nobody logged in; tests log in where they need to.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.finishRequests();
    }

    /** Health centre: login first; then 20 tips, the 21st on pull-up; a tip opens its detail. */
    @Test
    public void healthCentreAsksLoginThenPagesTips() {
        // Opening the tab without a user starts the login screen.
        tab("健康中心");
        open(main, LoginActivity.class);
        ListView list = tips();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("健康中心");
        // The tab's fragment is found by its label and must be the one shown.
        assertTrue(shown instanceof HealthCenterFragment && shown.isVisible());
        // Position 21 is the 21st tip, the one the pull-up loaded.
        list.performItemClick(null, 21, 21);
        assertEquals("出门前20分钟涂防晒霜。", open(main, ClientTipDetailActivity.class).<TextView>findViewById(R.id.content).getText());
    }

    /** Tip detail: picture, text and the remarks on its doctor; 评价 → EvaluateActivity, then the new remark shows. */
    @Test
    public void tipDetailShowsRemarksAndTakesAnEvaluation() {
        tips().performItemClick(null, 21, 21);
        ClientTipDetailActivity tip = open(main, ClientTipDetailActivity.class);
        ViewGroup remarks = tip.findViewById(R.id.remark_list);
        // The picture and the remarks load separately, and both must arrive.
        waitUntil("picture and remarks", () -> tip.<ImageView>findViewById(R.id.tip_img).getDrawable() != null
                && remarks.getChildCount() > 0);
        assertTrue(remarkTexts(remarks).contains("说得对。"));
        evaluate(tip, tip.findViewById(R.id.right_title), "很实用");
        // The new remark is listed first.
        waitUntil("new remark", () -> remarkTexts(remarks).startsWith("很实用"));
    }

    /** Skin care: a page per displayed category titled by plateName with its articles; an article opens WebActivity. */
    @Test
    public void skinCarePagesListArticlesAndOpenOne() {
        Fragment care = tab("皮肤保健");
        // One page per category; four are shown.
        waitUntil("categories", () -> care.getView().<ViewPager>findViewById(R.id.viewpager).getAdapter().getCount() == 4);
        // Each entry holds a page title followed by two article titles that page must show, in
        // pager order.
        String[][] pages = {{"痘痘", "挤痘痘的危害", "痤疮的成因与预防"}, {"湿疹", "婴儿湿疹怎么办", "湿疹患者的日常护理"},
                {"牛皮癣", "银屑病的光疗", "银屑病会传染吗"}, {"白斑", "白癜风患者的饮食", "白癜风的早期表现"}};
        for (int p = 0; p < pages.length; p++) {
            page(care, p, pages[p]);
        }
        // Row 1 of the first page is its second article, article2.html.
        list(page(care, 0, pages[0])).performItemClick(null, 1, 1);
        WebActivity web = open(main, WebActivity.class);
        assertTrue(web.getIntent().getStringExtra("url").endsWith("/files/article2.html"));
        WebView view = web.findViewById(R.id.web_view);
        // The WebView loads exactly the URL it was given.
        assertEquals(web.getIntent().getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        main.getSupportFragmentManager().beginTransaction().detach(care).attach(care).commitNow(); // its view made anew
        // The rebuilt view still has all four pages.
        assertEquals(4, care.getView().<ViewPager>findViewById(R.id.viewpager).getAdapter().getCount());
    }

    /** Skin care: a category without articles shows the empty text on its page. */
    @Test
    public void skinCarePageWithoutArticlesShowsTheEmptyText() {
        // A bare FragmentActivity hosts one page on its own, for category id 5, which has no
        // articles.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiseaseCategoryBean hives = new DiseaseCategoryBean();
        hives.id = "5";
        Bundle args = new Bundle();
        args.putSerializable("bean", hives);
        Fragment page = Fragment.instantiate(host, HealthCarePagerFragment.class.getName(), args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The empty text shows once the article load answers with nothing.
        waitUntil("empty text", () -> page.getView().findViewById(R.id.empty_text).isShown());
        assertEquals("没有此类型的文章", text(page.getView().findViewById(R.id.empty_text)));
    }

    /** Community: 26 questions, 20 a page; scrolled to the end, two pull-ups add the next page once; a question opens; 提问 needs login. */
    @Test
    public void communityListsPagesOpensAndAsks() throws InterruptedException {
        login(PATIENT);
        for (int i = 1; i <= 20; i++) {
            // Adds twenty questions straight through Caller while logged in; with the ones already
            // there the list holds 26, a page of 20 plus six.
            Caller.setGet("http://www.skinclinic.example:8080/mtp/addQuestion.htm?content=q" + i);
        }
        // The community is then browsed logged out.
        MyApplication.setUserInfo(null);
        Fragment community = tab("皮友汇");
        ListView list = list(community.getView());
        waitUntil("questions", () -> rows(list) == 20);
        // Scrolled to the last row and settled, the list must not load a page without a pull.
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(20, rows(list)); // scrolling alone loads nothing
        TestSupport.drag(list, true);
        TestSupport.drag(list, true); // while the first pull's page loads
        // The second pull must not load the same page again, so there must be 26 rows with 26
        // distinct ids.
        waitUntil("next page", () -> rows(list) >= 26);
        settle();
        Set<String> ids = new HashSet<>();
        // Positions start at 1, past the list's header.
        for (int i = 1; i <= rows(list); i++) {
            ids.add(((QuestionBean) list.getItemAtPosition(i)).id);
        }
        assertEquals(26, rows(list));
        assertEquals(26, ids.size());
        // Row 21 is the first question of the second page.
        list.performItemClick(null, 21, 21);
        assertEquals("晚上皮肤特别痒，睡不好怎么办？",
                open(main, QuestionDetailActivity.class).<TextView>findViewById(R.id.share_content).getText());
        View ask = community.getView().findViewById(R.id.right_title);
        // Asking without a user opens login; after login the same button opens the question form.
        ask.performClick();
        open(main, LoginActivity.class);
        login(PATIENT);
        ask.performClick();
        open(main, AddQuestionActivity.class);
    }

    /** My questions (menu): the user's own questions, paged. */
    @Test
    public void myQuestionsListsOwnQuestionsPaged() throws InterruptedException {
        UserInfoBean user = login(PATIENT);
        // A bad token makes the first load fail and leaves the list empty.
        user.token = "expired"; // the first load is refused: an empty list
        MyApplication.setUserInfo(user);
        main.findViewById(R.id.user_question_layout).performClick();
        ListView list = list(open(main, MyQuestionActivity.class).getWindow().getDecorView());
        settle();
        TestSupport.drag(list, true); // a pull-up on the empty list completes
        // With a valid login, pulling down and then up gives the user's three questions, all with
        // userId 1.
        login(PATIENT);
        pull(list, false);
        pull(list, true);
        assertEquals(3, rows(list));
        for (int i = 1; i <= 3; i++) {
            assertEquals("1", ((QuestionBean) list.getItemAtPosition(i)).userId);
        }
    }

    /** Question detail: the reply, then the owner evaluates it (empty comment refused) and sees the remark. */
    @Test
    public void questionOwnerEvaluatesReplyAndSeesRemark() {
        MyQuestionActivity my = myQuestions();
        // Row 2 is one of the user's questions that has a reply.
        list(my.getWindow().getDecorView()).performItemClick(null, 2, 2);
        QuestionDetailActivity detail = open(my, QuestionDetailActivity.class);
        View button = detail.findViewById(R.id.evaluate_btn);
        waitUntil("reply", () -> text(detail.findViewById(R.id.share_reply_layout)).contains("建议到医院面诊。")
                && button.isShown());
        evaluate(detail, button, "谢谢医生");
        waitUntil("remark", () -> text(detail.findViewById(R.id.share_reply_remark_layout)).contains("谢谢医生"));
        // Once the remark shows, the evaluate button is hidden.
        assertFalse(button.isShown());
    }

    private Fragment tab(String name) {
        // Clicks every bottom-bar item whose label equals name, then idles the main looper so the
        // fragment switch runs. The fragment is then found by that same label as its tag.
        ViewGroup bar = main.findViewById(R.id.bottomlist);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (name.contentEquals(bar.getChildAt(i).<TextView>findViewById(R.id.tab_name).getText())) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(name);
    }

    /** Runs the main looper once more after any load started by now has had time to answer. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView tips() {
        // Logs in before opening the tab, so the tips load instead of the login screen.
        login(PATIENT);
        ListView list = list(tab("健康中心").getView());
        waitUntil("first page", () -> rows(list) == 20);
        // The pull-up loads the second page, which holds a single tip, 21 in all.
        pull(list, true);
        waitUntil("second page", () -> rows(list) == 21);
        return list;
    }

    private MyQuestionActivity myQuestions() {
        login(PATIENT);
        main.findViewById(R.id.user_question_layout).performClick();
        MyQuestionActivity my = open(main, MyQuestionActivity.class);
        // The user's three questions arrive asynchronously.
        waitUntil("my questions", () -> rows(list(my.getWindow().getDecorView())) == 3);
        return my;
    }

    private void evaluate(Activity from, View button, String comment) {
        button.performClick();
        // Peeked rather than popped, so open can still take the same intent; it is kept as the
        // request to replay the result against.
        Intent request = shadowOf(from).peekNextStartedActivity();
        EvaluateActivity evaluate = open(from, EvaluateActivity.class);
        // Sending an empty comment first checks that it is refused.
        evaluate.findViewById(R.id.right_title).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        evaluate.<EditText>findViewById(R.id.content).setText(comment);
        evaluate.findViewById(R.id.right_title).performClick();
        waitUntil("evaluation sent", evaluate::isFinishing);
        // Replays the evaluation's result to the opener, which must then show the remark.
        shadowOf(from).receiveResult(request, shadowOf(evaluate).getResultCode(), shadowOf(evaluate).getResultIntent());
    }

    private static View page(Fragment care, int position, String[] plateAndTitles) {
        ViewPager pager = care.getView().findViewById(R.id.viewpager);
        // The page title must be the category's plateName.
        assertEquals(plateAndTitles[0], pager.getAdapter().getPageTitle(position));
        pager.setCurrentItem(position);
        View[] page = {null};
        waitUntil("articles of " + plateAndTitles[0], () -> {
            // Pages are child fragments in no fixed order, so each poll searches for the one whose
            // bean has this plateName. Until one is found, page[0] stays null and text returns an
            // empty string.
            for (Fragment f : care.getChildFragmentManager().getFragments()) {
                if (plateAndTitles[0].equals(((DiseaseCategoryBean) f.getArguments().getSerializable("bean")).plateName)) {
                    page[0] = f.getView();
                }
            }
            // Passes once both article titles appear anywhere in the page's text.
            return text(page[0]).contains(plateAndTitles[1]) && text(page[0]).contains(plateAndTitles[2]);
        });
        return page[0];
    }

    private static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.mListView)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Less the one row the adapter counts beyond the data, so 21 means 20 questions.
        return list.getAdapter().getCount() - 1;
    }

    private static String remarkTexts(ViewGroup remarks) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < remarks.getChildCount(); i++) {
            TextView content = remarks.getChildAt(i).findViewById(R.id.remark_content);
            // Children without a remark_content view add nothing.
            s.append(content == null ? "" : content.getText());
        }
        return s.toString();
    }

    private static String text(View view) {
        // Collects TextView text depth-first from every descendant; other leaves and null add an
        // empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }
}
