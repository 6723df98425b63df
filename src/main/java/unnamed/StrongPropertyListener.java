package unnamed;

/**
 * marker
 * listeners of this type are always held through a weak reference,
 * even when they are anonymous classes
 *
 */
public interface StrongPropertyListener extends AppPropertyListener{
   
}
