/*
 * Default factory for reflection objects. Class and package lookups build new ClassReference and
 * PackageReference objects, while each reference method returns the passed reference unchanged,
 * since its type already implements the matching interface. Every method is open, so a subclass
 * can override any of them.
 */
package library

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.MutablePropertyReference2
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.PropertyReference2

open class ReflectionFactory() {
    public open fun getOrCreateKotlinClass(jClass: Class<*>): ClassRef {
        // A new ClassReference is built on every call; no cache is kept here.
        return ClassReference(jClass)
    }

    public open fun getOrCreateKotlinPackage(jClass: Class<*>, moduleName: String): PackageRef {
        return PackageReference(jClass, moduleName)
    }

    public open fun functionName(function: FunctionBase<*>): String {
        // Uses the first generic interface of the runtime class, for example
        // kotlin.jvm.functions.Function1<...>, which becomes Function1<...> once the prefix is cut
        // off. Any other name is returned whole.
        val typeName = function.javaClass.genericInterfaces[0].toString()
        return if (typeName.startsWith("kotlin.jvm.functions."))
            typeName.substring("kotlin.jvm.functions.".length)
        else
            typeName
    }

    public open fun lambdaName(lambda: Lambda<*>): String {
        // Lambdas go through the same naming path as functions.
        return functionName(lambda)
    }

    public open fun functionReference(reference: FunctionReference): FunctionRef {
        return reference
    }

    public open fun mutablePropertyReference0(reference: MutablePropertyReference0): MutableProperty0Ref {
        return reference
    }

    public open fun mutablePropertyReference1(reference: MutablePropertyReference1): MutableProperty1Ref {
        return reference
    }

    public open fun mutablePropertyReference2(reference: MutablePropertyReference2): MutableProperty2Ref {
        return reference
    }

    public open fun propertyReference0(reference: PropertyReference0): Property0Ref {
        return reference
    }

    public open fun propertyReference1(reference: PropertyReference1): Property1Ref {
        return reference
    }

    public open fun propertyReference2(reference: PropertyReference2): Property2Ref<*, *, *> {
        return reference
    }
}
