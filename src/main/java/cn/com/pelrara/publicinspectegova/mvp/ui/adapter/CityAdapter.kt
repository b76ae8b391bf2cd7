package cn.com.pelrara.publicinspectegova.mvp.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean

/**
 * 城市列表：主列表在首字母变化处显示字母分组（第 0 行是定位城市），搜索结果只显示城市名
 */
class CityAdapter(
    private val cities: List<CityBean>,
    private val isSearch: Boolean,
    private val listener: OnCityClickListener
) : RecyclerView.Adapter<CityAdapter.CityViewHolder>() {

    constructor(cities: List<CityBean>, listener: OnCityClickListener) : this(cities, false, listener)

    interface OnCityClickListener {
        fun onItemClick(city: CityBean, position: Int)
    }

    class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLetter: TextView = itemView.findViewById(R.id.tv_letter)
        val tvCityName: TextView = itemView.findViewById(R.id.tv_city_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_city, parent, false)
        return CityViewHolder(view)
    }

    override fun getItemCount(): Int = cities.size

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val city = cities[position]
        holder.tvCityName.text = city.cityName
        val letter = city.firstLetter
        val showLetter = !isSearch && !letter.isNullOrEmpty() &&
                (position == 0 || letter != cities[position - 1].firstLetter)
        holder.tvLetter.visibility = if (showLetter) View.VISIBLE else View.GONE
        holder.tvLetter.text = if (showLetter) letter else null
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) listener.onItemClick(cities[index], index)
        }
    }
}
