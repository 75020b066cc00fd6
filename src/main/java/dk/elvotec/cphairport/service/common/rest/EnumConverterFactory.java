/*
 * Lets Retrofit turn enum parameters into strings through EnumAnnotations.getAnnotatedValue.
 */
package dk.elvotec.cphairport.service.common.rest;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

import dk.elvotec.cphairport.util.EnumAnnotations;

public class EnumConverterFactory extends Converter.Factory
{

  private static String toStringValue(Object value)
  {
    return EnumAnnotations.getAnnotatedValue((Enum)value);
  }

  @Override
  public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit)
  {
    // Returning null for non-enum types makes Retrofit ask the next converter factory.
    return type instanceof Class && ((Class<?>)type).isEnum() ?
      EnumConverterFactory::toStringValue :
      null;
  }
}
