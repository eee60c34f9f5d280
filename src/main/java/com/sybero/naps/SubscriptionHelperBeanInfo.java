/*
 * Describes SubscriptionHelper to JavaBeans introspection, exposing the publicationName property
 * and the subscribe and unsubscribe methods. Both descriptor methods build against beanClass, so
 * the second constructor lets another bean class reuse these descriptors.
 */
package com.sybero.naps;

import com.sybero.beans.BaseBeanInfo;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

// BeanInfo describing the SubscriptionHelper properties and methods

public class SubscriptionHelperBeanInfo extends BaseBeanInfo
{
   protected Class beanClass;

   public SubscriptionHelperBeanInfo()
   {
      this(SubscriptionHelper.class);
   }

   public SubscriptionHelperBeanInfo(Class beanClass)
   {
      this.beanClass = beanClass;
   }

   /**
    * Returns one descriptor; the PropertyDescriptor constructor looks up getPublicationName and
    * setPublicationName on beanClass by the property name.
    */
   public PropertyDescriptor[] getPropertyDescriptors()
   {
      try
		{
		   // define read/write properties first
			PropertyDescriptor pd;

			// the publication name
			pd = new PropertyDescriptor("publicationName", beanClass);
			pd.setShortDescription("Publication name from the SybeRo Publisher");
			
			return new PropertyDescriptor[] {pd};
		}
		catch (IntrospectionException ix)
		{
		   System.err.println("Configuration error (is the classpath correct?)");
			// A null result tells the Introspector to discover properties by reflection instead.
			return null;
		}
	}

   public MethodDescriptor[] getMethodDescriptors()
   {
		try
		{
			return new MethodDescriptor[] {method(beanClass,"subscribe",
                                       new Class[] {Connection.class},
                  	                  "Subscribe to the named publication using the given connection"),

													method (beanClass, "unsubscribe",
													        new Class[] {},
																"Cancel a subscription created via \"subscribe\"") };
		}
      catch (Exception e)
      {
         // If a method lookup fails, the inherited descriptors are used so the bean still reports
         // a method list.
         return super.getMethodDescriptors();
      }
	}

}
