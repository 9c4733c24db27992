/*
 * Resolves a GraphQL field by calling a static Java method through reflection, filling each
 * parameter from the field argument with the same name. get builds the argument array first. It
 * then runs the call between initiateGraphqlExecution and endGraphqlExecution on the shared
 * FlexCoreContext singleton, and the finally block ends that execution even when the call throws.
 * NonNull wrappers are stripped from each argument type before conversion: scalars pass through,
 * enums resolve by constant name, and lists and input objects are converted with Jackson.
 */
package jaltenix.core.dataaccess.graphql.reflectionschema.fetcher;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.CoercionAction;
import com.fasterxml.jackson.databind.cfg.CoercionInputShape;
import com.fasterxml.jackson.databind.type.LogicalType;

import jaltenix.core.dataaccess.graphql.reflectionschema.builder.MethodBuilder;
import jaltenix.core.dataaccess.utils.FlexCoreContext;
import jaltenix.ff.common.core.logging.FlexLogger;

import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLEnumType;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLType;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;

public class MethodDataFetcher implements DataFetcher<Object> {

    private static final FlexLogger LOG = FlexLogger.getLogger(MethodDataFetcher.class.getName());

    protected final Method mMethod;
    protected final List<MethodBuilder.SchemaArg> mArgDefinitions;

    public MethodDataFetcher(Method pMethod, List<MethodBuilder.SchemaArg> pArgDefinitions) {
        mMethod = pMethod;
        mArgDefinitions = pArgDefinitions;
    }

    @Override
    public Object get(DataFetchingEnvironment environment) throws Exception {
        // Arguments are converted before the context is initiated, so a conversion failure leaves
        // the context untouched.
        var invokeArgs = getMethodArgs(environment).toArray();

        try {
            FlexCoreContext.singleton().initiateGraphqlExecution(true, environment);
            return invokeMethod(invokeArgs, mMethod, environment);
        } finally {
            FlexCoreContext.singleton().endGraphqlExecution();
        }
    }

    protected Object invokeMethod(Object[] pArgs, Method pMethod, DataFetchingEnvironment pEnvironment) throws ReflectiveOperationException {
        // A null receiver only works for static methods, and any exception the method throws
        // arrives wrapped in InvocationTargetException.
        return pMethod.invoke(null, pArgs);
    }

    protected List<Object> getMethodArgs( DataFetchingEnvironment environment ){
        return Arrays.stream( mMethod.getParameters() )
                .map( p-> getParamValue( p, environment ) ).toList();
    }

    protected Object getParamValue( Parameter pParameter, DataFetchingEnvironment pEnvironment){
        final String methodName = "getParamValue";

        // A DataFetchingEnvironment parameter gets the environment itself and needs no schema
        // argument.
        if ( DataFetchingEnvironment.class.isAssignableFrom( pParameter.getType() ) )
            return pEnvironment;

        var argDef = getArgDefinition( pParameter.getName() );

        if ( argDef == null ) {
            LOG.logWarning( methodName, "Java method contains parameter {0} that was not found in graphql schema, a null value will be sent.", pParameter.getName() );
            return null;
        }

        // For example, a schema type [Int!]! unwraps to GraphQLList, and the inner NonNull stays
        // inside the list.
        GraphQLInputType type = getUnwrappedArgType( argDef.argument().getType() );

        if (type instanceof GraphQLScalarType)
            return pEnvironment.getArgument( pParameter.getName() );

        if (type instanceof GraphQLEnumType)
            return Enum.valueOf( argDef.rawType(), pEnvironment.getArgument( argDef.argument().getName() ) );

        if (type instanceof GraphQLList) {
            // Without a raw type, the list is returned exactly as GraphQL supplied it.
            if (argDef.rawType() == null)
                return pEnvironment.getArgument( pParameter.getName() );

            try {
                // The list of maps from GraphQL is written out as JSON text and then read back as
                // a typed list of rawType.
                return getObjectMapper().readerForListOf( argDef.rawType() ).readValue( new JSONArray( (List) pEnvironment.getArgument( pParameter.getName() ) ).toString() );
            } catch ( JsonProcessingException pE ) {
                throw new RuntimeException( pE );
            }
        }

        // Input objects are mapped into rawType. An empty string becomes null for POJO targets.
        return getObjectMapper().convertValue( pEnvironment.getArgument( pParameter.getName() ), argDef.rawType() );
    }

    @Nullable
    protected MethodBuilder.SchemaArg getArgDefinition( String pName ){
        // When several definitions share a name, the first one wins.
        return mArgDefinitions.stream()
                .filter(def -> def.argument().getName().equals( pName ) )
                .findFirst().orElse( null );
    }

    protected GraphQLInputType getUnwrappedArgType( GraphQLType pArgType ){
        // Recurses so that nested NonNull wrappers are also removed.
        if ( pArgType instanceof GraphQLNonNull nonNull )
            return getUnwrappedArgType( nonNull.getWrappedType() );

        return (GraphQLInputType) pArgType;
    }

    /**
     * Creates a mapper that coerces empty strings to null for enums and objects.
     */
    private ObjectMapper getObjectMapper()
    {
        ObjectMapper mapper = new ObjectMapper();

        // With this setting, an empty string input yields null instead of failing enum or object
        // deserialization.
        mapper.coercionConfigFor( LogicalType.Enum ).setCoercion( CoercionInputShape.EmptyString, CoercionAction.AsNull );
        mapper.coercionConfigFor( LogicalType.POJO ).setCoercion( CoercionInputShape.EmptyString, CoercionAction.AsNull );

        return mapper;
    }
}
