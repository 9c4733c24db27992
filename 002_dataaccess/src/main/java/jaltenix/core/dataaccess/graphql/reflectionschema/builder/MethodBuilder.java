package jaltenix.core.dataaccess.graphql.reflectionschema.builder;

import graphql.schema.GraphQLArgument;

public class MethodBuilder {

    /**
     * A schema argument and the raw Java type its value converts to.
     */
    @SuppressWarnings("rawtypes")
    public record SchemaArg(GraphQLArgument argument, Class rawType) {
    }
}
