/*
 * Maps the field type codes to enum constants and back; each constant's toString returns the code
 * it is parsed from, so getFieldType(t.toString()) returns t for every constant.
 */
package com.lorremex.common.types;

public enum FieldDataType {
    BULE("BULE"), BU("BU"), BS("BS"), BF("BF"), BD("BD"), AI("AI"), AF("AF"), AS("AS"), AU("AU");
    
    private final String type;
    
    private FieldDataType(String type)
    {
      this.type = type;
    }

    @Override
    public String toString()
    {
      return this.type;
    }

    /**
     * Matching is exact and case-sensitive, so "bu" or " BU" throws IllegalArgumentException, and
     * a null argument throws NullPointerException from equals.
     */
    public static FieldDataType getFieldType(String field_type)
    {
      if (field_type.equals("BU"))
      {
        return BU;
      }
      else if (field_type.equals("BULE"))
      {
        return BULE;
      }
      else if (field_type.equals("BS"))
      {
        return BS;
      }
      else if (field_type.equals("BF"))
      {
        return BF;
      }
      else if (field_type.equals("BD"))
      {
        return BD;
      }
      else if (field_type.equals("AI"))
      {
        return AI;
      }
      else if (field_type.equals("AF"))
      {
        return AF;
      }
      else if (field_type.equals("AS"))
      {
        return AS;
      }
      else if (field_type.equals("AU"))
      {
        return AU;
      }
      else
      {
            throw new IllegalArgumentException("Invalid field type");
      }
    }
}
