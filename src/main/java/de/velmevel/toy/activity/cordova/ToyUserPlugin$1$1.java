package de.velmevel.toy.activity.cordova;

import org.codehaus.jackson.map.introspect.AnnotatedClass;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;

/** Falls back to the "propertiesFilter" filter id for classes without one. */
final class ToyUserPlugin$1$1 extends JacksonAnnotationIntrospector
  {
    final ToyUserPlugin$1 task;
    
    //========================== methods

    ToyUserPlugin$1$1(ToyUserPlugin$1 task) {
      this.task = task;
    }

    @Override
    public Object findFilterId(final AnnotatedClass pClass)
    {
      Object result;
      result = super.findFilterId(pClass);

      // The fallback id has to equal the one registered in ToyUserPlugin$1. That way classes
      // without their own filter annotation still get the User exclusion set.
      if (result == null)
      {
        result = "propertiesFilter";

      }
      return result;
    }
  }
