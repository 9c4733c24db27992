/*
 * Counts the entities of a given type that are linked to the current responsibility and caches
 * each count per type for the life of the service. getAssociatedEntityCount checks the cache
 * first. On a miss, loadAssociatedEntityCount builds a Groovy script from the type's SQL and
 * binding count and runs it through the executor. isEntitySelectionRequired turns the count into a
 * yes or no.
 */
package jaltenix.css.oracle.ebs.migration;

import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class EbsResponsibilityEntityService
{
  private static final String RESPONSIBILITY_NAME_GROOVY = "RESPONSIBILITY_NAME";

  private final GroovyExecutor mGroovyExecutor;
  /**
   * Filled lazily, with one entry per type. A count is computed once and never refreshed, so later
   * changes to the data or to RESPONSIBILITY_NAME are not seen by this instance.
   */
  private final Map<EbsResponsibilityEntityType, Integer> mAssociatedEntityCountByType = new HashMap<>();

  public EbsResponsibilityEntityService(final GroovyExecutor pGroovyExecutor)
  {
    mGroovyExecutor = pGroovyExecutor;
  }

  public boolean isEntitySelectionRequired(final EbsResponsibilityEntityType pEntityType)
  {
    // True only with two or more rows; zero or one row leaves nothing to choose.
    return getAssociatedEntityCount(pEntityType) > 1;
  }

  public int getAssociatedEntityCount(final EbsResponsibilityEntityType pEntityType)
  {
    return mAssociatedEntityCountByType.computeIfAbsent(pEntityType, this::loadAssociatedEntityCount);
  }

  private int loadAssociatedEntityCount(final EbsResponsibilityEntityType pEntityType)
  {
    final String sql = pEntityType.getResponsibilitySql();
    final List<LinkedHashMap<String, Object>> associatedEntities = mGroovyExecutor.execute(
      String.format("COMMON.cmExecuteSQL(\"%s\",%s)", sql, buildResponsibilityNameBindings(pEntityType.getResponsibilityNameBindingCount())));
    return FlexCommonUtils.isEmpty(associatedEntities) ? 0 : associatedEntities.size();
  }

  private static String buildResponsibilityNameBindings(final int pBindingCount)
  {
    // Example: a count of 3 gives "RESPONSIBILITY_NAME,RESPONSIBILITY_NAME,RESPONSIBILITY_NAME".
    return IntStream.range(0, pBindingCount).mapToObj(i -> RESPONSIBILITY_NAME_GROOVY).collect(Collectors.joining(","));
  }

  @FunctionalInterface
  public interface GroovyExecutor
  {
    <T> T execute(String pScript);
  }
}
