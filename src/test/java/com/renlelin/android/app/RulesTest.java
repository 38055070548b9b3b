/*
 * Tests the app's helpers one at a time. ResultUtil reads real login responses from the backend,
 * DistrictCodeUtils looks up its district data, MedicineBean orders medicine names by letter and
 * Utils parses numbers. Each test stands alone after TestSupport.freshStart, and only
 * resultEnvelope reaches the backend.
 */
package com.renlelin.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlelin.android.app.bean.DistrictBean;
import com.renlelin.android.app.bean.MedicineBean;
import com.renlelin.android.app.utils.API;
import com.renlelin.android.app.utils.Caller;
import com.renlelin.android.app.utils.DistrictCodeUtils;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    /** The envelope: success, the server's refusal with its message, and a body that is no envelope. */
    @Test
    public void resultEnvelope() {
        // The same login URL with the right password and with a wrong one gives one success and
        // one refusal. The third format argument is empty in both.
        String ok = Caller.setGet(String.format(API.LoginUrl, TestSupport.PATIENT, TestSupport.PASSWORD, ""));
        String refused = Caller.setGet(String.format(API.LoginUrl, TestSupport.PATIENT, "654321", ""));
        assertTrue(ResultUtil.isSuccess(ok));
        assertFalse(ResultUtil.isSuccess(refused));
        assertEquals("密码错误", ResultUtil.getResultMsg(refused));
        // An empty string, null and an HTML error page are all treated as failures with the same
        // generic message.
        for (String bad : new String[]{"", null, "<html>502</html>"}) {
            assertFalse(ResultUtil.isSuccess(bad));
            assertEquals("网络异常", ResultUtil.getResultMsg(bad));
        }
    }

    /** District data: a city's name by code, "" for an unknown code, provinces holding their cities in file order. */
    @Test
    public void districtLookup() {
        DistrictCodeUtils districts = DistrictCodeUtils.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("广州市", districts.getCityName("440100"));
        assertEquals("", districts.getCityName("999999"));
        // guangdong stays null if no province has code 440000, and the next assertion then fails
        // with a NullPointerException.
        DistrictBean guangdong = null;
        for (DistrictBean province : districts.getDistrictList()) {
            if ("440000".equals(province.lid)) {
                guangdong = province;
            }
        }
        assertEquals("广东省", guangdong.text);
        assertEquals("广州市", guangdong.getList().get(0).text);
        assertEquals("深圳市", guangdong.getList().get(1).text);
    }

    /** Medicines group by their pinyin initial, A to Z, names not starting with a letter last under "#". */
    @Test
    public void medicineOrder() {
        List<MedicineBean> medicines = new ArrayList<MedicineBean>();
        // The names are given out of order, and one starts with a digit.
        for (String name : new String[]{"维生素C片", "999感冒灵", "布洛芬", "氨苄西林", "红霉素软膏", "阿莫西林"}) {
            MedicineBean bean = new MedicineBean();
            bean.name = name;
            medicines.add(bean);
        }
        List<String> names = new ArrayList<String>();
        List<String> letters = new ArrayList<String>();
        for (MedicineBean bean : MedicineBean.reSortContactList(medicines)) {
            names.add(bean.name);
            letters.add(bean.getFirstLetter());
        }
        // Both A names come first, but 阿莫西林 precedes 氨苄西林 although it was added after it, so order
        // within a letter is not input order. The name starting with a digit comes last.
        assertEquals(Arrays.asList("阿莫西林", "氨苄西林", "布洛芬", "红霉素软膏", "维生素C片", "999感冒灵"), names);
        assertEquals(Arrays.asList("A", "A", "B", "H", "W", "#"), letters);
    }

    /** Numbers from the server's strings: 0 for what does not parse. */
    @Test
    public void parseBadInput() {
        // Surrounding spaces are ignored.
        assertEquals(12, Utils.parseInt(" 12 "));
        // A non-numeric string, an empty string, null and a decimal all give 0, so the sum must be
        // 0.
        assertEquals(0, Utils.parseInt("abc") + Utils.parseInt("") + Utils.parseInt(null) + Utils.parseInt("1.5"));
        assertEquals(3.5, Utils.parseDouble("3.5"), 0);
        assertEquals(0, Utils.parseDouble("x") + Utils.parseDouble(null), 0);
    }
}
