package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name, in the form that the data-binding compiler
 * writes for an app: it hands on to the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.calvodex.pam360.DataBinderMapperImpl());
  }
}
