/*
 * Runs the browser migration end to end through the run helper, which seeds the test database,
 * builds a one-level migration from the given action details and executes it over the records.
 * Each test then reads Groovy variables back from the binding, most often LOG, which collects what
 * the page recorded. mEnvironment and mBinding are replaced by every run call, so the assertions
 * after a run see only that run's state. Failing runs are checked with assertThrows.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.oracle.ebs.EbsTestDatabase;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.OracleEBSMigrationBindingFactory;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The browser jobs as the program runs them: OracleEBSBrowserMigration over stubs/ebs-app in
 * Chromium, with stubs/ebs-db as the database. Each run logs in, opens HR Manager and, with a
 * function name, the People form, where the handlers of the page write to its field log.
 */
class OracleEBSBrowserMigrationTest {

    /**
     * File URI of the stub app, resolved against the working directory; run appends a page name
     * such as login.html to it.
     */
    private static final String APP = Path.of("../stubs/ebs-app").toAbsolutePath().normalize().toUri().toString();
    /**
     * A single record whose WHO value Ann is the value the matching-record test searches for;
     * other tests use it where the record content does not matter.
     */
    private static final DataRecord RECORD = new DataRecord(Map.of("WHO", "Ann"));

    /**
     * A Mockito spy, so a test can stub the responsibility SQL and verify which queries ran.
     */
    private OracleEBSEnvironment mEnvironment;
    /**
     * Holds the variables the actions set, read back through variables or evaluate after run
     * returns.
     */
    private MigrationGroovyBinding mBinding;

    /**
     * The setters return the detail, so callers chain further fields such as variable name or CSS
     * field onto the result.
     */
    private static ActionDetail detail(String pKey, String pElement, String pValue) {
        return new ActionDetail().setBrowserActionKey(pKey).setBrowserElement(pElement).setConstantValue(pValue);
    }

    /**
     * Copies an element's current value into a Groovy variable; the tests also use it on plain
     * fields and on the log field, not just on selects.
     */
    private static ActionDetail read(String pElementId, String pVariable) {
        return detail("GET_DROP_DOWN_VALUE_BY_ID", pElementId, null).setVariableName(pVariable);
    }

    /**
     * The flexfield rows use '.' as separator; the DFF test expects EMP.B12.G3.S4 entered as DFF0
     * to DFF3 in the order EMP, B12, G3, S4, and the Hidden segment with 'N' gets no entry.
     */
    private void run(String pLoginPage, String pFunctionName, List<DataRecord> pRecords, ActionDetail... pDetails) throws Exception {
        mEnvironment = spy(EbsTestDatabase.environment(APP + pLoginPage,
                "INSERT INTO fnd_form_functions_vl VALUES (7, 'PER_PEOPLE')",
                "INSERT INTO fnd_descriptive_flexs_vl VALUES ('PER_PEOPLE_DFF', '.', 'Y', 'Context Value')",
                "INSERT INTO fnd_descr_flex_col_usage_vl VALUES ('PER_PEOPLE_DFF', 'EMP', 'Step', 2, 'Y', 'Y'), "
                        + "('PER_PEOPLE_DFF', 'Global Data Elements', 'Badge', 1, 'Y', 'Y'), "
                        + "('PER_PEOPLE_DFF', 'EMP', 'Grade', 1, 'Y', 'Y'), "
                        + "('PER_PEOPLE_DFF', 'EMP', 'Hidden', 3, 'Y', 'N')"));
        // The responsibility-id lookup joins with (+), which only Oracle runs.
        doReturn(List.of(new BigDecimal(50))).when(mEnvironment).fetchDataForSql(contains("wf_local_roles"), any());
        // Sequence numbers follow argument order, 0 upward, so each test lists its actions in the
        // order it expects them.
        for (int i = 0; i < pDetails.length; i++) {
            pDetails[i].setSequenceNo(i);
        }
        // One migration object PER with one level and one action holding every detail.
        MigrationObject migration = new MigrationObject("PER", List.of(new MigrationLevel(List.of(new LevelAction(null, List.of(pDetails))))));
        // The responsibility name the run opens after login.
        MigrationExecutionContext context = new MigrationExecutionContext(Map.of("RESPONSIBILITY_NAME", "HR Manager"));
        // A null function name yields a step with no internalFunctionName, which the no-function
        // test relies on.
        MigrationStep step = new MigrationStep(pFunctionName == null ? Map.of() : Map.<String, Serializable>of("internalFunctionName", pFunctionName));
        mBinding = new OracleEBSMigrationBindingFactory(null, context).createBinding(step, migration, mEnvironment);
        // The empty list is the last constructor argument; the run covers every record in
        // pRecords.
        new OracleEBSBrowserMigration(mEnvironment, mBinding, migration, context, List.of()).run(step, pRecords);
    }

    private List<?> variables(String... pNames) {
        // Stream.toList keeps nulls, so an unset variable comes back as null rather than failing.
        return Arrays.stream(pNames).map(mBinding::evaluate).toList();
    }

    @Test
    void logsInByRoleAndOpensTheFunction() throws Exception {
        run("login.html", "PER_PEOPLE", List.of(RECORD), detail("GET_ID_FROM_SPAN_TEXT", "People", null).setVariableName("TITLE_ID"));

        // FUNCTION_ID 7 is the id of the PER_PEOPLE row in fnd_form_functions_vl.
        assertEquals(List.of(true, new BigDecimal(7), "pageTitle"), variables("IS_NEW_EBS_UI", "FUNCTION_ID", "TITLE_ID"));
    }

    @Test
    void fallsBackToEbsFieldIdsAndLooksUpNothingWithoutFunction() throws Exception {
        run("legacy-login.html", null, List.of(RECORD));

        // Arrays.asList because FUNCTION_ID is null here and List.of rejects null elements.
        assertEquals(Arrays.asList(false, null), variables("IS_NEW_EBS_UI", "FUNCTION_ID"));
        // Without a function name the responsibility lookup query is never issued.
        verify(mEnvironment, never()).fetchDataForSql(contains("wf_local_roles"), any());
    }

    @Test
    void setsValuesByIdForEachRecordAndByNameInTheFrame() throws Exception {
        // CSSREC_NO in an element id takes the record index, so Ann goes to name_0 and Bob to
        // name_1; after GET_FRAME_BY_ELEMENT_ID the by-name action works inside that frame.
        run("login.html", "PER_PEOPLE", List.of(new DataRecord(Map.of("NAME", "Ann")), new DataRecord(Map.of("NAME", "Bob"))),
                detail("SET_VALUE_BY_ID", "name_CSSREC_NO", null).setCssField("NAME"),
                detail("SET_VALUE_BY_ID", "note", ""),
                detail("GET_FRAME_BY_ELEMENT_ID", "detailFrame", null),
                detail("SET_VALUE_BY_NAME", "comment", "hi"),
                read("name_0", "N0"), read("name_1", "N1"), read("note", "NOTE"), read("log", "LOG"));

        // comment=hi appears twice because the actions run once per record; NOTE shows an empty
        // constant is set as an empty value.
        assertEquals(List.of("Ann", "Bob", "", "comment=hi comment=hi"), variables("N0", "N1", "NOTE", "LOG"));
    }

    @Test
    void selectsDropdownsByTextAndValue() throws Exception {
        // XPath used as the element condition by the two condition-based dropdown actions.
        String condition = "//select[@data-kind='grade']";
        run("login.html", "PER_PEOPLE", List.of(RECORD),
                detail("DROP_DOWN_TEXT_VIA_ELEMENT_ID", "sel", "Two"),
                detail("DROP_DOWN_VALUE_VIA_ELEMENT_ID", "sel", "3"),
                detail("DROP_DOWN_TEXT_VIA_ELEMENT_NAME", "selName", "One"),
                detail("DROP_DOWN_VALUE_VIA_ELEMENT_NAME", "selName", "2"),
                detail("DROP_DOWN_TEXT_VIA_ELEMENT_CONDITION", condition, "Three"),
                detail("DROP_DOWN_VALUE_VIA_ELEMENT_CONDITION", condition, "1"),
                detail("DROP_DOWN_TEXT_WITH_ONCHANGE_VIA_ELEMENT_ID", "sel", "Two"),
                detail("DROP_DOWN_VALUE_WITH_ONCHANGE_VIA_ELEMENT_ID", "sel", "3"),
                detail("DROP_DOWN_TEXT_WITH_ONCHANGE_VIA_ELEMENT_NAME", "selName", "One"),
                detail("DROP_DOWN_VALUE_WITH_ONCHANGE_VIA_ELEMENT_NAME", "selName", "2"),
                read("sel", "SEL"), read("log", "LOG"));

        // Ten log entries, one per dropdown action, all on the same select, with texts Two, One
        // and Three logged as values 2, 1 and 3; SEL holds the value of the last action that set
        // 2.
        assertEquals(List.of("2", "sel=2 sel=3 sel=1 sel=2 sel=3 sel=1 sel=2 sel=3 sel=1 sel=2"), variables("SEL", "LOG"));
    }

    @Test
    void clicksCheckboxesOnlyWhenChangedAndPicksRadios() throws Exception {
        run("login.html", "PER_PEOPLE", List.of(RECORD),
                detail("CLICK_CHECKBOX_VIA_ELEMENT_ID_WHEN_CHANGED", "active", "true"),
                detail("CLICK_CHECKBOX_VIA_ELEMENT_ID_WHEN_CHANGED", "active", "TRUE"),
                detail("CLICK_CHECKBOX_VIA_ELEMENT_NAME_WHEN_CHANGED", "activeName", "false"),
                detail("CLICK_CHECKBOX_VIA_ELEMENT_ID_WHEN_CHANGED", "locked", "true"),
                detail("CLICK_RADIO_BUTTON_BY_ELEMENT_NAME", "shift", "night"),
                detail("CLICK_RADIO_BUTTON_BY_ELEMENT_CONDITION", "//input[@type='radio']", "day"),
                read("log", "LOG"));

        // The repeated TRUE adds no entry because the box is already checked, the by-name false
        // unchecks it, and the locked click adds nothing.
        assertEquals("active=true active=false shift=night shift=day", mBinding.evaluate("LOG"));
    }

    @Test
    void clicksButtonsAndLinksOnThePageAndInTheFrame() throws Exception {
        run("login.html", "PER_PEOPLE", List.of(RECORD),
                detail("CLICK_VIA_BUTTON_ONCLICK", null, "log('save')"),
                detail("CLICK_VIA_BUTTON_TEXT_CLOSE_LOV", "Save", null),
                detail("CLICK_VIA_BUTTON_TITLE", "Apply Changes", null),
                // Hidden: only the EBS action's JavaScript click reaches it, the generic click would not.
                detail("CLICK_VIA_LINK_TEXT", "Hidden Details", null),
                detail("GET_FRAME_BY_ELEMENT_TITLE", "Detail", null),
                detail("CLICK_VIA_BUTTON_ONCLICK_CLOSE_FRAME", null, "frame-onclick"),
                detail("CLICK_VIA_BUTTON_TEXT_CLOSE_FRAME", "Done", null),
                detail("CLICK_VIA_BUTTON_TITLE_CLOSE_FRAME", "Close Frame", null),
                detail("DROP_DOWN_VALUE_WITH_ONCHANGE_VIA_ELEMENT_ID", "sel", "3"),
                read("log", "LOG"));

        // The close-LOV text click logs save a second time; the trailing sel=3 shows the page's
        // select is reached after the close-frame clicks.
        assertEquals("save save apply hidden-link frame-onclick frame-text frame-title sel=3", mBinding.evaluate("LOG"));
    }

    @Test
    void readsIdsAndOpensANewPageByButtonValue() throws Exception {
        run("login.html", "PER_PEOPLE", List.of(RECORD),
                detail("GET_ID_FROM_LINK_TEXT", "Details", null).setVariableName("LINK_ID"),
                detail("GET_ID_FROM_SPAN_TEXT_WITH_PARTIAL_ID", "Emp:2", null).setVariableName("PART_ID"),
                detail("CLICK_NEW_PAGE_VIA_BUTTON_VALUE", "next", null),
                detail("GET_ID_FROM_SPAN_TEXT", "Page Two", null).setVariableName("PAGE_ID"));

        // The partial id Emp:2 matches N2:Emp:2, and PAGE_ID comes from the page opened by the
        // button.
        assertEquals(List.of("lnkDetails", "N2:Emp:2", "pageTwo"), variables("LINK_ID", "PART_ID", "PAGE_ID"));
    }

    @Test
    void findsTheMatchingRecordFromRowZeroAndFromConstantValue() throws Exception {
        // Each find matches WHO against ids with CSSREC_NO replaced by row numbers; from row 0 Ann
        // is at 0, and starting from the constant 1 the match is at 3.
        run("login.html", "PER_PEOPLE", List.of(RECORD),
                detail("FIND_MATCHING_RECORD_VIA_ELEMENT_ID", "N2:Emp:CSSREC_NO", null).setCssField("WHO").setVariableName("ROW"),
                detail("FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X", "N2:Emp:CSSREC_NO", "1").setCssField("WHO").setVariableName("ROW_X"));
        // ROW and ROW_X are strings while CSSREC_NO is the integer 3 left by the last find.
        assertEquals(List.of("0", "3", 3), variables("ROW", "ROW_X", "CSSREC_NO"));

        // A non-numeric start row such as abc makes the run fail with MigrationException.
        assertThrows(MigrationException.class, () -> run("login.html", "PER_PEOPLE", List.of(RECORD),
                detail("FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X", "N2:Emp:CSSREC_NO", "abc").setCssField("WHO")));
    }

    @Test
    void choosesFromTheListOfValuesWindow() throws Exception {
        run("login.html", "PER_PEOPLE", List.of(RECORD),
                detail("DO_LOV", "dept", "Sales").setVariableName("LOV_ROW").setLovOnclickInc("openLov('dept',CSSREC_NO)")
                        .setLovUrlInc("lov.html").setLovSearchElementName("searchText").setLovCheckValElementId("N1:DeptName:CSSREC_NO"),
                read("dept", "DEPT"));

        // Here CSSREC_NO is left as the string 0, unlike the integer set by the matching-record
        // actions.
        assertEquals(List.of("1", "Sales", "0"), variables("LOV_ROW", "DEPT", "CSSREC_NO"));
    }

    @Test
    void entersFlexfieldSegmentsInOrderAndDisabledOnesOnceEnabled() throws Exception {
        run("login.html", "PER_PEOPLE", List.of(new DataRecord(Map.of("DFF", "EMP.B12.G3.S4"))),
                detail("DO_DFF", "DFF", null).setCssField("DFF").setFlexfieldName("PER_PEOPLE_DFF"),
                read("log", "LOG"));
        // Context value first, then the segments in the order the flexfield rows give them.
        assertEquals("DFF0=EMP DFF1=B12 DFF2=G3 DFF3=S4", mBinding.evaluate("LOG"));

        // With RECORD, which has no DFF field, and the constant EMP.X, the run fails with
        // MigrationException.
        assertThrows(MigrationException.class, () -> run("login.html", "PER_PEOPLE", List.of(RECORD),
                detail("DO_DFF", "DFF", "EMP.X").setCssField("DFF").setFlexfieldName("PER_PEOPLE_DFF")));
    }
}
