/*
 * A mutable holder of seventeen independent fields, each with a getter and a setter that returns
 * this; nothing checks a value or relates one field to another. Every field starts as null,
 * including the Integer sequence number and the Boolean keystroke flag, so code that unboxes them
 * must handle the unset case. The class declares no equals or hashCode, so two details with the
 * same values are still different objects to collections and comparisons.
 */
package jaltenix.css.core.metadata.migration;

/**
 * One detail of a level action: where its value comes from and what the browser action or the API
 * parameter does with it. Setters return the detail so that one can be built in a single expression.
 */
public class ActionDetail {

    /**
     * Integer rather than int, so an unset sequence number is null, and unboxing it, for example
     * while sorting details by getSequenceNo, throws NullPointerException.
     */
    private Integer mSequenceNo;
    private String mCssField;
    private String mConstantValue;
    private String mBrowserActionKey;
    private String mBrowserElement;
    private String mVariableName;
    /**
     * Has three states: true, false, or null when never set.
     * Boolean.TRUE.equals(getSendAsKeystrokes()) treats null as false, whereas if
     * (getSendAsKeystrokes()) throws on null.
     */
    private Boolean mSendAsKeystrokes;
    /**
     * The five fields starting with mLov are stored and returned as plain strings; nothing here
     * reads or relates them.
     */
    private String mLovOnclickInc;
    private String mLovUrlInc;
    private String mLovSearchElementName;
    private String mLovElementIdExist;
    private String mLovCheckValElementId;
    private String mFlexfieldName;
    private String mApiInOut;
    private String mApiFieldName;
    private String mApiFieldType;
    private String mCopyToParentfield;

    public Integer getSequenceNo() {
        return mSequenceNo;
    }

    /**
     * Returns the same instance so that calls chain: new
     * ActionDetail().setSequenceNo(1).setCssField("X") yields one detail with both values set. A
     * later call on the same detail overwrites the earlier value.
     */
    public ActionDetail setSequenceNo(Integer pSequenceNo) {
        mSequenceNo = pSequenceNo;
        return this;
    }

    public String getCssField() {
        return mCssField;
    }

    /**
     * Setters accept null and store it as given, which clears any earlier value.
     */
    public ActionDetail setCssField(String pCssField) {
        mCssField = pCssField;
        return this;
    }

    public String getConstantValue() {
        return mConstantValue;
    }

    public ActionDetail setConstantValue(String pConstantValue) {
        mConstantValue = pConstantValue;
        return this;
    }

    public String getBrowserActionKey() {
        return mBrowserActionKey;
    }

    public ActionDetail setBrowserActionKey(String pBrowserActionKey) {
        mBrowserActionKey = pBrowserActionKey;
        return this;
    }

    public String getBrowserElement() {
        return mBrowserElement;
    }

    public ActionDetail setBrowserElement(String pBrowserElement) {
        mBrowserElement = pBrowserElement;
        return this;
    }

    public String getVariableName() {
        return mVariableName;
    }

    public ActionDetail setVariableName(String pVariableName) {
        mVariableName = pVariableName;
        return this;
    }

    public Boolean getSendAsKeystrokes() {
        return mSendAsKeystrokes;
    }

    /**
     * Passing null puts the flag back into its unset state.
     */
    public ActionDetail setSendAsKeystrokes(Boolean pSendAsKeystrokes) {
        mSendAsKeystrokes = pSendAsKeystrokes;
        return this;
    }

    public String getLovOnclickInc() {
        return mLovOnclickInc;
    }

    public ActionDetail setLovOnclickInc(String pLovOnclickInc) {
        mLovOnclickInc = pLovOnclickInc;
        return this;
    }

    public String getLovUrlInc() {
        return mLovUrlInc;
    }

    public ActionDetail setLovUrlInc(String pLovUrlInc) {
        mLovUrlInc = pLovUrlInc;
        return this;
    }

    public String getLovSearchElementName() {
        return mLovSearchElementName;
    }

    public ActionDetail setLovSearchElementName(String pLovSearchElementName) {
        mLovSearchElementName = pLovSearchElementName;
        return this;
    }

    public String getLovElementIdExist() {
        return mLovElementIdExist;
    }

    public ActionDetail setLovElementIdExist(String pLovElementIdExist) {
        mLovElementIdExist = pLovElementIdExist;
        return this;
    }

    public String getLovCheckValElementId() {
        return mLovCheckValElementId;
    }

    public ActionDetail setLovCheckValElementId(String pLovCheckValElementId) {
        mLovCheckValElementId = pLovCheckValElementId;
        return this;
    }

    public String getFlexfieldName() {
        return mFlexfieldName;
    }

    public ActionDetail setFlexfieldName(String pFlexfieldName) {
        mFlexfieldName = pFlexfieldName;
        return this;
    }

    public String getApiInOut() {
        return mApiInOut;
    }

    public ActionDetail setApiInOut(String pApiInOut) {
        mApiInOut = pApiInOut;
        return this;
    }

    public String getApiFieldName() {
        return mApiFieldName;
    }

    public ActionDetail setApiFieldName(String pApiFieldName) {
        mApiFieldName = pApiFieldName;
        return this;
    }

    public String getApiFieldType() {
        return mApiFieldType;
    }

    public ActionDetail setApiFieldType(String pApiFieldType) {
        mApiFieldType = pApiFieldType;
        return this;
    }

    public String getCopyToParentfield() {
        return mCopyToParentfield;
    }

    public ActionDetail setCopyToParentfield(String pCopyToParentfield) {
        mCopyToParentfield = pCopyToParentfield;
        return this;
    }
}
