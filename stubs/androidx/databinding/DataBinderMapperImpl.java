/*
 * Stands in for the mapper the data binding compiler generates for an app, which
 * androidx.databinding.DataBindingUtil instantiates: it merges the app module's mapper
 * (epic.mychart.android.library.DataBinderMapperImpl) and the mappers that one depends on.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new epic.mychart.android.library.DataBinderMapperImpl());
    }
}
