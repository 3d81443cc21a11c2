package nl.ixvodex.sql;

/**
 * Binds the fields of an object to the parameters of a prepared insert or update statement.
 */
@FunctionalInterface
public interface ParameterSetter<T> {
    void setParameters(ExtendedPreparedStatement preparedStatement, T object) throws Exception;
}
