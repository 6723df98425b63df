/*
 * Gives implementations of ContentEntry a default for each member it overrides: that member throws
 * IllegalArgumentException. A subclass then overrides only what it actually supports, and any
 * other call fails at once instead of returning a silent default. getGUIRepresentionClass is the
 * one method here that returns a value, Comment.class, instead of throwing.
 */
package de.velmevel.toy.domain;

import java.util.Date;

import org.json.JSONObject;

public abstract class AContentEntry implements ContentEntry
{

   @Override
   public void setText(String text)
   {
      throw new IllegalArgumentException("not settable text");
   }

   @Override
   public void setState(Integer state)
   {
      throw new IllegalArgumentException("not settable state");
   }

   @Override
   public User getUser()
   {
      throw new IllegalArgumentException("not settable user");
   }

   @Override
   public String getText()
   {
      throw new IllegalArgumentException("not getable text");
   }

   @Override
   public Integer getState()
   {
      throw new IllegalArgumentException("not getable state");
   }

   @Override
   public Date getCreationTimestamp()
   {
      throw new IllegalArgumentException("not getable creationtimestamp");
   }

   @Override
   public String getAttachmentUuid()
   {
      throw new IllegalArgumentException("not getable attachmentuuid");
   }

   @Override
   public Integer getAttachmentType()
   {
      throw new IllegalArgumentException("not getable type");
   }

   @Override
   public JSONObject getMetaDataJson()
   {
      throw new IllegalArgumentException("not getable type");
   }

   @Override
   public void setMetaJson(JSONObject jsonObject)
   {
      throw new IllegalArgumentException("not getable type");
   }

   /**
    * Not an interface override. A subclass shows as the Comment display type unless it replaces
    * this method.
    */
   public Class<? extends ContentEntry> getGUIRepresentionClass()
   {
      return Comment.class;
   }

   @Override
   public boolean getHidden()
   {
      throw new IllegalArgumentException("not getable type");
   }

}
