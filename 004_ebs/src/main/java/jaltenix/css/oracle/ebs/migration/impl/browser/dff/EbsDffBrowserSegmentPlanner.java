package jaltenix.css.oracle.ebs.migration.impl.browser.dff;

import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackMetadataService;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Splits a concatenated flexfield value on the flexfield's delimiter into the segments to enter:
 * the context value first (output segment 0) where the user enters the context, then each
 * displayed segment with a value, numbered from 1 in display order.
 */
public class EbsDffBrowserSegmentPlanner {

    public record BrowserDffSegment(int outputSegmentNum, String prompt, String value, boolean contextSegment) {
    }

    private final EbsDffPlaybackMetadataService mMetadataService;

    public EbsDffBrowserSegmentPlanner(EbsDffPlaybackMetadataService pMetadataService) {
        mMetadataService = pMetadataService;
    }

    public List<BrowserDffSegment> resolveSegmentsForBrowser(String pFlexfieldName, String pDffValue) {
        EbsDffPlaybackMetadataService.DffDefinition definition = mMetadataService.getDefinition(pFlexfieldName);
        String[] values = pDffValue.split(Pattern.quote(definition.delimiter()), -1);
        List<BrowserDffSegment> segments = new ArrayList<>();
        int next = 0;
        String context = null;
        if (definition.contextDisplayed()) {
            context = values[next++];
            if (FlexCommonUtils.isNotEmpty(context)) {
                segments.add(new BrowserDffSegment(0, definition.contextPrompt(), context, true));
            }
        }
        List<EbsDffPlaybackMetadataService.DffSegment> dffSegments = mMetadataService.getSegments(pFlexfieldName, context);
        for (int i = 0; i < dffSegments.size() && next + i < values.length; i++) {
            if (FlexCommonUtils.isNotEmpty(values[next + i])) {
                segments.add(new BrowserDffSegment(i + 1, dffSegments.get(i).prompt(), values[next + i], false));
            }
        }
        return segments;
    }

    /**
     * The id of an output segment's field: the flexfield element's id followed by the number.
     */
    public static String buildSegmentElementId(String pBrowserElement, int pOutputSegmentNum) {
        return pBrowserElement + pOutputSegmentNum;
    }
}
