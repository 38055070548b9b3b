/*
 * Robolectric tests that drive the home screen and the screens it leads to, using the data the
 * tests expect the app to load. Each test calls homeList to build MainActivity and wait for its
 * lists to fill. It then clicks or taps views and checks either the text on screen, gathered by
 * texts, or the next started activity, taken by next. An intent captured that way can be passed to
 * open to check the screen it starts, because Robolectric only records the start. setUp and
 * tearDown bracket every test with TestSupport's reset and request handling.
 */
package com.renlelin.android.app;

import static com.renlelin.android.app.TestSupport.login;
import static com.renlelin.android.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelin.android.app.activity.*;
import com.renlelin.android.app.bean.DiseaseCategoryBean;
import com.renlelin.android.app.bean.DoctorBean;
import com.renlelin.android.app.fragment.AskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private MainActivity home;
    private View homeView;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        RuntimeEnvironment.setQualifiers("h2000dp"); // tall enough that every list row exists
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so this step happens after every test.
        TestSupport.finishRequests();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and first
     * loads exist when it is returned.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Each call removes one entry from the shadow's queue of started activities, so calls must
     * follow the order in which activities were started. If nothing was started, i is null and the
     * test fails on getComponent.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * The cast requires the extra "bean" to hold a DoctorBean, as the doctor list and search
     * screens put it.
     */
    private static String doctor(Intent i) { return ((DoctorBean) i.getSerializableExtra("bean")).name; }

    /**
     * The decor view covers the whole window, so ids and texts in the title bar are found as well
     * as those in the content.
     */
    private static View root(Activity a) { return a.getWindow().getDecorView(); }

    /**
     * performClick returns true only when a click listener handled the click, so a button with no
     * listener fails here.
     */
    private static void click(View root, int id) { assertTrue(root.findViewById(id).performClick()); }

    /**
     * The same number serves as child index, position and id. Child index equals adapter position
     * only while the list is unscrolled and every row is laid out, which the tall screen set in
     * setUp ensures. Header rows count in both.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Every shown text under v, in screen order, one a line. */
    private static String texts(View v) {
        // A view that is INVISIBLE or GONE hides its whole subtree, even children that are VISIBLE
        // themselves.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, including buttons and edit fields, adds its text and a newline. Other
        // views add nothing of their own.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        // Depth-first in child order, so a group whose children show "A" and "B" yields "A\nB\n".
        // Because of this, one contains check can prove that several views appear in sequence.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static void waitText(View v, String text) {
        waitUntil(text, () -> texts(v).contains(text));
    }

    /**
     * Sets the fields home and homeView, which the tests read after calling this. Each call builds
     * a new MainActivity.
     */
    private ListView homeList() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        homeView = home.getSupportFragmentManager().findFragmentByTag("主页").getView();
        ListView list = ((PullToRefreshListView) homeView.findViewById(R.id.mListView)).getRefreshableView();
        // Two non-doctor rows plus three doctors, four categories and three children in
        // point_layout together mean every asynchronous load on the home tab has arrived.
        waitUntil("home filled", () -> list.getChildCount() == 2 + 3
                && ((ViewGroup) homeView.findViewById(R.id.mHorizontalListView)).getChildCount() == 4
                && ((ViewGroup) homeView.findViewById(R.id.point_layout)).getChildCount() == 3);
        return list;
    }

    @Test
    public void homeShowsAdsCategoriesDoctorsAndOpensThem() {
        ListView list = homeList();
        String shown = texts(homeView);
        assertTrue(shown, shown.contains("夏季防晒小课堂：选对防晒霜"));
        // The newlines make this check the order of the category names and of the first doctor's
        // name, title and hospital.
        assertTrue(shown, shown.contains("疾病分类\n痤疮\n湿疹\n银屑病\n白癜风\n推荐医生\n陈立\n主治医师\n广东省皮肤病医院") && shown.contains("王静") && shown.contains("李明"));
        ((ViewPager) homeView.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertTrue(texts(homeView).contains("皮肤科专家周末坐诊，欢迎预约"));
        tap(list, 2); // the pull header and the home header come first
        // Position 2 is the first doctor row.
        assertEquals("陈立", doctor(next(home, DoctorDetailActivity.class)));
        // Position 1 of the horizontal list is the second category, which the intent check below
        // names as 湿疹.
        tap((AdapterView<?>) homeView.findViewById(R.id.mHorizontalListView), 1);
        Intent i = next(home, DiseaseCategoryDetailActivity.class);
        assertEquals("湿疹", ((DiseaseCategoryBean) i.getSerializableExtra("bean")).name);
        // The detail screen loads its text after opening, so the test waits for the heading, both
        // section titles and both texts in this order.
        waitText(root(open(DiseaseCategoryDetailActivity.class, i)), "湿疹\n疾病简介\n常见的过敏性皮肤病，瘙痒、红斑、渗出。\n治疗方法\n避免诱因，外用激素，口服抗组胺药。");
    }

    @Test
    public void nobodyLoggedInGoesToLoginThenTitleLeftTogglesMenu() {
        homeList();
        // With nobody logged in, each of these three buttons starts LoginActivity. next consumes
        // one start per button, so every button is checked separately.
        for (int id : new int[] {R.id.title_left, R.id.ask_question_btn, R.id.ask_favorite_btn}) {
            click(homeView, id);
            next(home, LoginActivity.class);
        }
        // After login, the same title_left click toggles the menu instead of starting
        // LoginActivity.
        login(TestSupport.PATIENT);
        click(homeView, R.id.title_left);
        assertTrue(home.getSlidingMenu().isMenuShowing());
        click(homeView, R.id.title_left);
        assertFalse(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void doctorDetailShowsFieldsAndRemarks() {
        // Position 4 is two non-doctor rows plus the third doctor, 李明.
        tap(homeList(), 4);
        View detail = root(TestSupport.open(home, DoctorDetailActivity.class));
        // The test waits for one remark and then takes a single snapshot, in which every other
        // field must already appear.
        waitText(detail, "回复很及时。");
        String shown = texts(detail);
        for (String s : new String[] {"李明", "主任医师", "广州市第一人民医院", "皮肤科", "从医二十余年", "痘痘", "120元", "50元", "医生很耐心。"})
            assertTrue(s + " in " + shown, shown.contains(s));
    }

    @Test
    public void searchFindsDoctorsAndRefusesEmptyName() {
        homeList();
        click(homeView, R.id.search_doctor_btn);
        SearchDoctorActivity a = TestSupport.open(home, SearchDoctorActivity.class);
        // An empty name shows a toast and never reaches the results list.
        click(root(a), R.id.search_btn);
        assertEquals("请输入医生姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.search_input)).setText("王");
        click(root(a), R.id.search_btn);
        // This list has no header rows, so the single result sits at position 0.
        ListView list = a.findViewById(R.id.mListView);
        waitUntil("results", () -> list.getChildCount() == 1 && texts(list).startsWith("王静"));
        tap(list, 0);
        assertEquals("王静", doctor(next(a, DoctorDetailActivity.class)));
    }

    @Test
    public void favouritesListTheUsersDoctorsFromHomeAndMenu() {
        // Logging in first makes the favourites button start MyFavoriteActivity instead of
        // LoginActivity.
        login(TestSupport.PATIENT);
        homeList();
        click(homeView, R.id.ask_favorite_btn);
        // The intent is kept so the screen can be opened after the menu is checked, because each
        // later next call consumes a newer start.
        Intent i = next(home, MyFavoriteActivity.class);
        click(homeView, R.id.title_left);
        View menu = home.getSupportFragmentManager().findFragmentById(R.id.menu).getView();
        assertTrue(menu.isShown());
        // Both menu rows start the same MyFavoriteActivity.
        for (int id : new int[] {R.id.user_favorite_layout, R.id.user_collect_layout}) {
            click(menu, id);
            next(home, MyFavoriteActivity.class);
        }
        MyFavoriteActivity a = open(MyFavoriteActivity.class, i);
        ListView list = a.findViewById(R.id.mListView);
        waitUntil("favourites", () -> list.getChildCount() == 2 && texts(list).startsWith("陈立"));
        assertTrue(texts(list).contains("李明"));
        // Position 1 is the second favourite, 李明, because the list here has no header row.
        tap(list, 1);
        assertEquals("李明", doctor(next(a, DoctorDetailActivity.class)));
    }

    @Test
    public void myMessagesListAndPageOn() {
        homeList();
        click(homeView, R.id.title_right);
        // Opened without a login, the messages screen refuses with a toast.
        TestSupport.open(home, MyMessageActivity.class);
        waitUntil("refusal shown", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        login(TestSupport.PATIENT);
        click(homeView, R.id.title_right);
        MyMessageActivity a = TestSupport.open(home, MyMessageActivity.class);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.mListView)).getRefreshableView();
        // One header row plus five message rows.
        waitUntil("messages", () -> list.getChildCount() == 1 + 5);
        String first = texts(list);
        assertTrue(first, first.startsWith("李明回答了您的提问。\n06-19") && first.contains("欢迎使用皮肤科在线服务！"));
        TestSupport.pull(list, true);
        // The rows shown after the pull must match the first page exactly.
        assertEquals(first, texts(list));
    }

    @Test
    public void medicinesFromAskAreInTheirLetterOrder() {
        // A plain FragmentActivity hosts AskFragment alone. commitNow attaches it at once, so its
        // views exist before the click.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AskFragment()).commitNow();
        click(root(host), R.id.medicine_layout);
        ListView list = TestSupport.open(host, MedicineListActivity.class).findViewById(R.id.mListView);
        waitUntil("medicines", () -> list.getChildCount() == 8);
        // Each row shows its letter and then the name, so both L rows repeat the letter. The eight
        // rows must appear in this exact order.
        assertEquals("A\n阿莫西林胶囊\nB\n布洛芬缓释胶囊\nH\n红霉素软膏\nL\n炉甘石洗剂\nL\n氯雷他定片\n"
                + "T\n他克莫司软膏\nW\n维生素C片\nX\n西替利嗪片\n", texts(list));
    }

    @Test
    public void askedQuestionTopsCommunityAndEmptyIsRefused() {
        login(TestSupport.PATIENT);
        homeList();
        click(homeView, R.id.ask_question_btn);
        AddQuestionActivity a = TestSupport.open(home, AddQuestionActivity.class);
        // An empty question shows a toast and the activity stays open.
        click(root(a), R.id.right_title);
        assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.question_content)).setText("手上起小水疱很痒怎么办？");
        click(root(a), R.id.right_title);
        // The activity finishes only after the post succeeds, and the success toast follows.
        waitUntil("posted", a::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) home.findViewById(R.id.bottomlist)).getChildAt(4).performClick();
        // The new question has to come directly after the tab's heading and the 提问 entry, so it
        // tops the community list.
        waitUntil("community", () -> texts(home.getSupportFragmentManager().findFragmentByTag("皮友汇").getView())
                .startsWith("皮友汇\n提问\n手上起小水疱很痒怎么办？\n"));
    }
}
