/*
 * Answers class-hierarchy questions by walking getSuperclass links: ancestry tests,
 * direct-interface checks and collecting a class's interfaces and superclasses. getLowestClass
 * wraps isSuccessor in a BinaryRelation and hands it to ListUtils.getSmallestElement to pick the
 * most derived class in a list.
 */
package toolkit;

import java.util.LinkedList;

public class ClassUtils {

    /**
     * Looks only at the interfaces c declares directly, matched by simple name, so inherited
     * interfaces are not seen and the package of the interface plays no part.
     */
    public static boolean classHasInterface(Class c, String interfaceName) {
        Class[] interfaces = c.getInterfaces();
        for (Class intfce : interfaces) {
            if (intfce.getSimpleName().equals(interfaceName)) {
                return true;
            }
        }
        return false;
    }

    public static Class getLowestClass(LinkedList<Class> l) {
        if (l.size() == 0) {
            return null;
        }

        // The relation holds when a is b or a subclass of b, so getSmallestElement moves to each
        // later class that extends the current pick; for [Object, Number, Integer] it ends at
        // Integer.
        BinaryRelation relation = new BinaryRelation() {
            @Override
            public boolean inRelation(Object a, Object b) {
                if (a instanceof Class && b instanceof Class) {
                    return ClassUtils.isSuccessor((Class) a, (Class) b);
                }
                return false;
            }
        };

        return (Class) ListUtils.getSmallestElement(l, relation);
    }

    public static boolean hasPredecessorClassInList(Class c, LinkedList<Class> l) {
        for (Class other : l) {
            if (isAncestor(c, other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when c1 is c2 or one of c2's superclasses. The walk stops after a class with no
     * superclass, so an interface matches only itself.
     */
    public static boolean isAncestor(Class c1, Class c2) {
        if (c2.equals(c1)) {
            return true;
        }
        Class superClass = c2.getSuperclass();
        if (superClass == null) {
            return false;
        }
        return isAncestor(c1, superClass);
    }

    public static boolean isSuccessor(Class c1, Class c2) {
        return isAncestor(c2, c1);
    }

    public static boolean isSuperClass(Class c1, Class c2) {
        return c2.getSuperclass().equals(c1);
    }

    /**
     * Per level the order is c's direct interfaces, then c, then the same for its superclass;
     * superinterfaces of interfaces are not followed and repeats are kept.
     */
    public static LinkedList<Class> getAllInterfacesAndSuperClasses(Class c) {
        LinkedList l = ListUtils.addArrayToList(new LinkedList<Class>(), c.getInterfaces());
        l.add(c);
        Class superClass = c.getSuperclass();
        if (superClass != null) {
            l.addAll(getAllInterfacesAndSuperClasses(superClass));
        }
        return l;
    }
}
