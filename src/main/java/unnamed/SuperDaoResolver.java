package unnamed;

/**
 * A class for resolving the SuperDAO of a SuperLinkedDao.
 */
public class SuperDaoResolver<T> {

  public static <T2> SuperLinkedDao<? super T2,?> resolveSuperDao(SuperLinkedDao<T2, ?> dao) {
    // Gives access to the protected getSuperDao(). It returns null for a ParentDao.
    return dao.getSuperDao();
  }

}
