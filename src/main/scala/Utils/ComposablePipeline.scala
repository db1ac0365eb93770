/*
 * Chains single-processor steps into one function per input tuple: metadata passes through each
 * step's doM, and each item passes lazily through doitM, with null results dropped.
 */
package Utils

class ComposablePipeline extends Pipe {
	type T = Processor with ComposableM[Any,Any,Any]
	op = "*"
	def this(elt: ComposablePipeline#T) = { this(); steps = List( elt ) :: steps }
	def this(elt: List[ComposablePipeline#T]) = { this(); steps = elt.map( x => List( x ) ) ::: steps }
	override def shutdown = {
		// Calling shutdown before the && makes every step's shutdown run even after one returns
		// false.
		steps.foldLeft(true)( (a,b) => b.head.shutdown() && a ) 
	}
	def composeF( meta : Any ) = {
		var f : Any => Any = {x : Any => x }
		var m : Any => Any = {x : Any => x }
		var mres : Any = meta
		for ( pr <- steps ) {
			assert( pr.length == 1 )
			var p = pr.head
			p.startup()
			m = (p.doM _).compose(m)
			val mp = mres
			// mp holds the metadata as the earlier steps produced it, so each doitM sees its own
			// step's incoming metadata.
			f = ( (x:Any) => p.doitM(x,mp) ).compose(f)
			mres = p.doM(mres)
		}
		( m, f )
	}
	def execute( in : Vector[(Any,Iterable[Any])] ) : Vector[(Any,Iterable[Any])] = {
		for ( tuple <- in ) yield {
			var m = tuple._1
			var (mf,f) = composeF( m )
			( mf(m), tuple._2.view.map( f ).filter( _ != null ) )
		}
	}
}
