/*
 * Runs a real graphql-java schema to check that a MethodDataFetcher converts query arguments into
 * the Java types of a static method's parameters and passes in the DataFetchingEnvironment. It
 * also checks that the fetcher publishes that environment in FlexCoreContext only while the method
 * runs. The field "call" covers the argument conversion. The field "boom" shows that the context
 * is cleared again when the method throws, and that the throw comes back as one GraphQL error
 * instead of escaping execute.
 */
package jaltenix.core.dataaccess.graphql.reflectionschema.fetcher;

import static graphql.Scalars.GraphQLInt;
import static graphql.Scalars.GraphQLString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import jaltenix.core.dataaccess.graphql.reflectionschema.builder.MethodBuilder.SchemaArg;
import jaltenix.core.dataaccess.utils.FlexCoreContext;

import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.FieldCoordinates;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLEnumType;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLInputObjectType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MethodDataFetcherTest {

    public enum Color { RED, GREEN }

    public static class Item {
        public String name;
        public int qty;
    }

    /**
     * Static so that the target methods, which are invoked reflectively as static methods, can
     * report to the test afterwards what FlexCoreContext held during the call.
     */
    static DataFetchingEnvironment sSeenEnvironment;

    /**
     * The fetcher is built for exactly this signature, and four schema arguments match n, color,
     * items and item. env is not a schema argument and absent has none, and the expected result
     * requires absent to be null.
     */
    public static String call(Integer n, Color color, List<Item> items, Item item, DataFetchingEnvironment env, String absent) {
        sSeenEnvironment = FlexCoreContext.singleton().getGraphqlEnvironment();
        assertSame(env, sSeenEnvironment);
        // For the query below this gives "3,GREEN,b2,c,true": n is 3, the enum is GREEN, the
        // second item has name b and qty 2, the single item's name is c, and true stands for the
        // null absent.
        return n + "," + color + "," + items.get(1).name + items.get(1).qty + "," + item.name + "," + (absent == null);
    }

    public static String boom(DataFetchingEnvironment env) {
        sSeenEnvironment = FlexCoreContext.singleton().getGraphqlEnvironment();
        throw new IllegalStateException("boom");
    }

    @Test
    void argumentsReachTheMethodConvertedAndContextWrapsTheCall() throws Exception {
        GraphQLEnumType color = GraphQLEnumType.newEnum().name("Color").value("RED").value("GREEN").build();
        GraphQLInputObjectType itemType = GraphQLInputObjectType.newInputObject().name("ItemInput")
                .field(f -> f.name("name").type(GraphQLString)).field(f -> f.name("qty").type(GraphQLInt)).build();
        // Each SchemaArg pairs a GraphQL argument with the Java class to convert to. For items
        // that class is the element type Item, not List, while the method parameter is List<Item>.
        List<SchemaArg> args = List.of(
                new SchemaArg(GraphQLArgument.newArgument().name("n").type(GraphQLInt).build(), Integer.class),
                new SchemaArg(GraphQLArgument.newArgument().name("color").type(GraphQLNonNull.nonNull(color)).build(), Color.class),
                new SchemaArg(GraphQLArgument.newArgument().name("items").type(GraphQLList.list(itemType)).build(), Item.class),
                new SchemaArg(GraphQLArgument.newArgument().name("item").type(itemType).build(), Item.class));
        GraphQLObjectType query = GraphQLObjectType.newObject().name("Query")
                .field(GraphQLFieldDefinition.newFieldDefinition().name("call").type(GraphQLString)
                        .arguments(args.stream().map(SchemaArg::argument).toList()))
                .field(GraphQLFieldDefinition.newFieldDefinition().name("boom").type(GraphQLString)).build();
        GraphQLCodeRegistry registry = GraphQLCodeRegistry.newCodeRegistry()
                .dataFetcher(FieldCoordinates.coordinates("Query", "call"),
                        new MethodDataFetcher(MethodDataFetcherTest.class.getMethod("call", Integer.class, Color.class, List.class, Item.class, DataFetchingEnvironment.class, String.class), args))
                .dataFetcher(FieldCoordinates.coordinates("Query", "boom"),
                        new MethodDataFetcher(MethodDataFetcherTest.class.getMethod("boom", DataFetchingEnvironment.class), List.of()))
                .build();
        GraphQL graphQL = GraphQL.newGraphQL(GraphQLSchema.newSchema().query(query).codeRegistry(registry).build()).build();

        // The single item omits qty, so only its name is checked.
        ExecutionResult result = graphQL.execute("{ call(n: 3, color: GREEN, items: [{name: \"a\", qty: 1}, {name: \"b\", qty: 2}], item: {name: \"c\"}) }");
        assertEquals(List.of(), result.getErrors());
        assertEquals(Map.of("call", "3,GREEN,b2,c,true"), result.getData());
        // After a normal return the context no longer holds the environment.
        assertNull(FlexCoreContext.singleton().getGraphqlEnvironment());

        // Reset so that the following assertNotNull proves boom itself ran and recorded the
        // environment.
        sSeenEnvironment = null;
        result = graphQL.execute("{ boom }");
        // The IllegalStateException is reported as one error in the result instead of being thrown
        // from execute.
        assertEquals(1, result.getErrors().size());
        assertNotNull(sSeenEnvironment);
        // The context is cleared on the failing path as well.
        assertNull(FlexCoreContext.singleton().getGraphqlEnvironment());
    }
}
